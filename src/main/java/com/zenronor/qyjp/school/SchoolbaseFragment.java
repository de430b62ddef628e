/*
 * Shows the host SchoolFragment's mSchoolData as label/value rows in a ListView through
 * PersonalAdapter. The first row carries the school image in its third field and has an empty
 * value. The inflated view is cached, so returning to this tab does not rebuild the list.
 */
package com.zenronor.qyjp.school;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenronor.qyjp.R;
import com.zenronor.qyjp.main.SchoolPrivateData;
import com.zenronor.qyjp.mine.PersonalAdapter;
import com.zenronor.qyjp.mine.PersonalItemData;

import java.util.ArrayList;

public class SchoolbaseFragment extends Fragment
{
	private View             mView;
	private SchoolFragment   mSchoolAcctivity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Reuses the view built on the first call when the fragment is shown again.
		if (mView != null)
		{
			return (mView);
		}
		
		// The host must be SchoolFragment, and its mSchoolData must already be set, which its
		// onCreate ensures.
		mSchoolAcctivity = (SchoolFragment)getActivity();
		mView = inflater.inflate(R.layout.baseinfo_activity, container, false);
		
		// 传递过来的值
		SchoolPrivateData schoolData = mSchoolAcctivity.mSchoolData;
		ArrayList<PersonalItemData> data = new ArrayList<PersonalItemData>();

		data.add(new PersonalItemData("头像", "", schoolData.mSchImage));
		data.add(new PersonalItemData("驾校名称", schoolData.mSchoolName, ""));
		data.add(new PersonalItemData("驾校类别", schoolData.mSchoolType, ""));
		data.add(new PersonalItemData("经营车型", schoolData.mTechType, ""));
		data.add(new PersonalItemData("辖区", schoolData.mArea, ""));
		// mCarCount is an int and is converted, because PersonalItemData holds only strings.
		data.add(new PersonalItemData("车辆数量", Integer.toString(schoolData.mCarCount), ""));
		data.add(new PersonalItemData("招生电话", schoolData.mRegTel, ""));
		
		ListView listview = (ListView)findViewById(R.id.ListView);
		listview.setAdapter(new PersonalAdapter(getActivity(), data));
		
		return (mView);
	}
	
	/**
	 * Searches inside mView, so it works only after inflation.
	 */
	public final View findViewById(int id) 
	{   
		return (mView.findViewById(id));    
	}
}
