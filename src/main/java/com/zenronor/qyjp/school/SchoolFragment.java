/*
 * Activity with four tabs (school info, student search, coach search, car search) that share one
 * container, R.id.fragment_layout. It requires a SchoolPrivateData extra under
 * MineFragment.PERSONALACTIVITY_KEY and exposes it as mSchoolData for the child fragments. The
 * INIT_KEY extra picks the first tab by simulating a click. Each fragment is created on first
 * selection and reused afterwards.
 */
package com.zenronor.qyjp.school;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zenronor.qyjp.R;
import com.zenronor.qyjp.coach.CoasearchFragment;
import com.zenronor.qyjp.main.SchoolPrivateData;
import com.zenronor.qyjp.student.StusearchFragment;
import com.zenronor.qyjp.mine.MineFragment;

public class SchoolFragment extends FragmentActivity implements View.OnClickListener
{
	/**
	 * Accepted values are "base", "student", "coach" and "car"; a missing or other value opens the
	 * base tab.
	 */
	public static String     INIT_KEY = "init";
	private FragmentManager  mFragmentManager;
	
	/**
	 * Kept after the first creation, so each fragment's cached view and loaded list survive tab
	 * switches.
	 */
	private Fragment         mBaseFragment;	
	private Fragment         mStuFragment;
	private Fragment         mCoaFragment;
	private Fragment         mCarFragment;
	
	/**
	 * Read by the child fragments in their onCreateView, so it is set in onCreate before any tab
	 * is selected.
	 */
	public  SchoolPrivateData  mSchoolData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_fragment);
		mFragmentManager = getSupportFragmentManager(); 
		
		Intent intent = getIntent();
		mSchoolData = intent.getParcelableExtra(MineFragment.PERSONALACTIVITY_KEY);
		
		// Without the school data the activity closes, and no click listeners or fragments are set
		// up.
		if (mSchoolData == null)
		{
			finish();
		}
		else 
		{		
			findViewById(R.id.base).setOnClickListener(this);
			findViewById(R.id.student).setOnClickListener(this);
			findViewById(R.id.coach).setOnClickListener(this);
			findViewById(R.id.car).setOnClickListener(this);
			
			String init = getIntent().getStringExtra(INIT_KEY);
			if("base".equals(init))
			{
				// performClick goes through onClick, so the first tab takes the same path as a
				// user tap.
				findViewById(R.id.base).performClick();
			}
			else if("student".equals(init))
			{
				findViewById(R.id.student).performClick();
			}
			else if("coach".equals(init))
			{
				findViewById(R.id.coach).performClick();
			}
			else if("car".equals(init))
			{
				findViewById(R.id.car).performClick();
			}
			else
			{
				findViewById(R.id.base).performClick();
			}
		}
	}
	
	/**
	 * For a fragment not yet added, replace removes whatever fragment is in the container and
	 * commits. The fragment's cached view is then returned again in onCreateView.
	 */
	private void replaceFragment(Fragment fragment) 
	{  
        FragmentTransaction fTransaction = mFragmentManager.beginTransaction();  
        if (!fragment.isAdded())  
        {  
            fTransaction.replace(R.id.fragment_layout, fragment);  
            fTransaction.commit();  
        } 
        else
        {  
            fTransaction.show(fragment);  
        }  
    }
	
	@Override
	public void onClick(View view) {
		// Each branch creates its fragment only on the first tap, then swaps it into the
		// container.
		switch (view.getId()) {  
        case R.id.base:  
              
            if (null == mBaseFragment) 
            {  
                mBaseFragment = new SchoolbaseFragment();  
            }
            replaceFragment(mBaseFragment);  
            break;              
        case R.id.student:  
              
        	if (null == mStuFragment) 
            {  
                mStuFragment = new StusearchFragment();  
            }
        	replaceFragment(mStuFragment);  
            break;  
            
        case R.id.coach:  
            
        	if (null == mCoaFragment) 
            {  
                mCoaFragment = new CoasearchFragment();  
            }
        	replaceFragment(mCoaFragment);  
            break;      
            
        case R.id.car:  
            
        	if (null == mCarFragment) 
            {  
                mCarFragment = new CarsearchFragment();  
            }
        	replaceFragment(mCarFragment);  
            break;  
            
        default:  
            break;  
        }
	}
}
