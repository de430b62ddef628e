/*
 * Shows a coach's basic profile as a list. It takes the CoachPrivateData from the launching
 * intent, turns ten of its fields into label and value rows, and hands them to a PersonalAdapter.
 */
package com.zenronor.qyjp.coach;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.zenronor.qyjp.R;
import com.zenronor.qyjp.mine.PersonalAdapter;
import com.zenronor.qyjp.mine.PersonalItemData;
import com.zenronor.qyjp.mine.MineFragment;

import java.util.ArrayList;

public class CoachbaseActivity extends Activity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseinfo_activity);
		// Assumes the intent carries the parcel under MineFragment's key; without it coach is null
		// and the row building below throws.
		CoachPrivateData coach = getIntent().getParcelableExtra(MineFragment.PERSONALACTIVITY_KEY);
		//初始化列表数据
		ArrayList<PersonalItemData> list = new ArrayList<PersonalItemData>();
		// The avatar row passes the image path as the third argument with an empty value, while
		// each other row passes its text second and leaves the third empty; list order is display
		// order.
		list.add(new PersonalItemData("头像","",coach.mCoachImage));
		list.add(new PersonalItemData("姓名",coach.mCoachName,""));
		list.add(new PersonalItemData("教练电话",coach.mMobile,""));
		list.add(new PersonalItemData("驾校",coach.mSchoolName,""));
		list.add(new PersonalItemData("证件号",coach.mIdCardNo,""));
		list.add(new PersonalItemData("教练证号",coach.mCoachCardNo,""));
		list.add(new PersonalItemData("准教类型",coach.mTeachType,""));
		list.add(new PersonalItemData("准教车型",coach.mTechType,""));
		list.add(new PersonalItemData("性别",coach.mSex,""));
		list.add(new PersonalItemData("上次登录",coach.mLastTime,""));
		 

		ListView listview = (ListView) findViewById(R.id.ListView);
		listview.setAdapter(new PersonalAdapter(this, list));
		
		
		
	
	}
}
