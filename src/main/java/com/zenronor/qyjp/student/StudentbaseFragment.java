/*
 * Shows the host activity's student profile as a label/value list. On first creation it inflates
 * its layout, builds eight PersonalItemData rows from StudentFragment.mStudentData (the photo as
 * an image entry, the rest as text) and binds them through PersonalAdapter. Later calls return the
 * same cached view, so the list is built once per instance.
 */
package com.zenronor.qyjp.student;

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

public class StudentbaseFragment extends Fragment {

	private View mView;

	private StudentPrivateData mStudentData;
	private StudentFragment mStudentFragment;

	public StudentbaseFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returning the cached view skips rebuilding when StudentFragment shows the same instance
		// again.
		if (mView != null)
			return mView;
		// The host must be StudentFragment with mStudentData already set, which its onCreate
		// ensures before any tab is shown.
		this.mStudentFragment = (StudentFragment) getActivity();

		mView = inflater.inflate(R.layout.baseinfo_activity, container, false);

		mStudentData = this.mStudentFragment.mStudentData;

		ArrayList<PersonalItemData> mData = new ArrayList<PersonalItemData>();
		mData.add(new PersonalItemData("头像", "", mStudentData.mStuImage));
		mData.add(new PersonalItemData("姓名", mStudentData.mStuName, ""));
		mData.add(new PersonalItemData("驾校", mStudentData.mSchoolName, ""));
		mData.add(new PersonalItemData("证件号", mStudentData.mIdCardNo, ""));
		mData.add(new PersonalItemData("注册日期", mStudentData.mRegDate, ""));
		mData.add(new PersonalItemData("学员手机", mStudentData.mMobile, ""));
		mData.add(new PersonalItemData("培训车型", mStudentData.mTechType, ""));
		mData.add(new PersonalItemData("上次登录", mStudentData.mLastTime, ""));

		// This calls the helper below, which searches mView, so it works only after the inflate
		// above.
		ListView listview = (ListView) findViewById(R.id.ListView);
		PersonalAdapter adapter = new PersonalAdapter(this.mStudentFragment,
				mData);
		listview.setAdapter(adapter);

		return mView;
	}

	public final View findViewById(int id) {
		return mView.findViewById(id);
	}
}
