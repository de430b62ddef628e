/*
 * Fragment form of the coach basic-info list, shown as a tab inside CoachFragment. It builds the
 * same ten rows from the host activity's mCoachData and caches its inflated view. Later
 * onCreateView calls return that view without rebuilding the list.
 */
package com.zenronor.qyjp.coach;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenronor.qyjp.R;
import com.zenronor.qyjp.mine.PersonalAdapter;
import com.zenronor.qyjp.mine.PersonalItemData;

import java.util.ArrayList;

public class CoachbaseFragment extends Fragment{
    private CoachFragment mCoachinfoAcctivity;
	private View mView;
    private CoachPrivateData mCoachData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// CoachFragment reuses this instance, so the list is built once per instance and does not
		// reflect later changes to mCoachData.
		if(mView != null){//已经初始化了，直接返回  
        return mView;  
	    }  
		// The cast requires the host to be CoachFragment; any other activity throws
		// ClassCastException here.
		mCoachinfoAcctivity = (CoachFragment) getActivity();
		mView = inflater.inflate(R.layout.baseinfo_activity, container, false);
		mCoachData = mCoachinfoAcctivity.mCoachData;
		//初始化列表数据
		ArrayList<PersonalItemData> list = new ArrayList<PersonalItemData>();
		list.add(new PersonalItemData("头像","",mCoachData.mCoachImage));
		list.add(new PersonalItemData("姓名",mCoachData.mCoachName,""));
		list.add(new PersonalItemData("教练电话",mCoachData.mMobile,""));
		list.add(new PersonalItemData("驾校",mCoachData.mSchoolName,""));
		list.add(new PersonalItemData("证件号",mCoachData.mIdCardNo,""));
		list.add(new PersonalItemData("教练证号",mCoachData.mCoachCardNo,""));
		list.add(new PersonalItemData("准教类型",mCoachData.mTeachType,""));
		list.add(new PersonalItemData("准教车型",mCoachData.mTechType,""));
		list.add(new PersonalItemData("性别",mCoachData.mSex,""));
		list.add(new PersonalItemData("上次登录",mCoachData.mLastTime,""));	 

		// Calls this class's findViewById below, which searches mView, so it has to run after
		// mView is inflated.
		ListView listview = (ListView) findViewById(R.id.ListView);
		listview.setAdapter(new PersonalAdapter(mCoachinfoAcctivity, list));
		return mView;
	}
	/**
	 * Searches only inside mView, which is null before the first onCreateView.
	 */
	public final View findViewById(int id) {  
	    return mView.findViewById(id);  
	}
}
