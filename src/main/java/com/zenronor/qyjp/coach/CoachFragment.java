/*
 * Hosts three tab fragments (base info, student search and teaching records) in one container and
 * switches between them on tab clicks. onCreate reads the coach's CoachPrivateData from the
 * launching intent and finishes at once if it is missing. It then clicks the tab named by the init
 * extra. onClick creates each tab fragment on first use and keeps it in a field for reuse.
 * CoachbaseFragment reads mCoachData from this activity, so the field must be set before any tab
 * is shown.
 */
package com.zenronor.qyjp.coach;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zenronor.qyjp.R;
import com.zenronor.qyjp.student.StusearchFragment;
import com.zenronor.qyjp.mine.MineFragment;

public class CoachFragment extends FragmentActivity implements View.OnClickListener {
	 //选项卡对应的Fragment
	 private Fragment mBaseFragment;
	 private Fragment mStusearchFragment;
	 private Fragment mTeachrecFragment;

	 private FragmentManager mFragmentManager;
	 public static String INIT_KEY = "init";
	 public CoachPrivateData mCoachData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coach_fragment);
		mFragmentManager = getSupportFragmentManager();
		// The extra key is MineFragment's, so the launcher must store the parcel under that name;
		// listeners are registered only after this check passes.
		mCoachData = getIntent().getParcelableExtra(MineFragment.PERSONALACTIVITY_KEY);
		if (mCoachData == null) {
			finish();
			return ;
		}
		
		findViewById(R.id.base).setOnClickListener(this);
		findViewById(R.id.stusearch).setOnClickListener(this);
		findViewById(R.id.teachrec).setOnClickListener(this);
		
		// An absent or unknown init value falls back to the base tab; performClick goes through
		// onClick, so the first fragment is attached the same way as on a user tap.
		String type = getIntent().getStringExtra(INIT_KEY);
		if ("base".equals(type)){
			findViewById(R.id.base).performClick();
		}else if("stusearch".equals(type)){
			findViewById(R.id.stusearch).performClick();
		}else if("teachrec".equals(type)){
			findViewById(R.id.teachrec).performClick();
		}else{
			findViewById(R.id.base).performClick();//初始化显示base
		}
		

	}
	/**
	 * 根据选择Fragment 贴进来
	 * @param fragment
	 */
	private void replaceFragment(Fragment fragment) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// replace detaches whatever fragment sits in the container, so a tab switched away from
		// reports isAdded false and is placed again by this branch on its next click.
		if(!fragment.isAdded()){

			transaction.replace(R.id.studentinfo_layout, fragment);
			transaction.commit();
			
		}else{
			transaction.show(fragment);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.base:
			if (mBaseFragment == null) {
				mBaseFragment = new CoachbaseFragment();
			}
			replaceFragment(mBaseFragment);
			break;
		case R.id.stusearch:
			if (mStusearchFragment == null) {
				mStusearchFragment = new StusearchFragment();
			}
			replaceFragment(mStusearchFragment);
			break;
		case R.id.teachrec:
			if (mTeachrecFragment == null) {
				mTeachrecFragment = new TeachrecFragment();
			}
			replaceFragment(mTeachrecFragment);
			break;
		
		}
	}

}
