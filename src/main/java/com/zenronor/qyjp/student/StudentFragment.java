/*
 * Hosts a three-tab student screen that switches the fragments placed in studentinfo_layout for
 * basic info, study progress and study records. onCreate reads the student record passed in the
 * launching Intent and closes the screen at once if there is none. It then wires the three tab
 * views to onClick and clicks one of them to show the first tab. onClick creates each tab fragment
 * lazily, keeps it in a field and hands it to replaceFragment, so switching back to a tab reuses
 * the same instance.
 */
package com.zenronor.qyjp.student;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.zenronor.qyjp.R;
import com.zenronor.qyjp.mine.MineFragment;

public class StudentFragment extends FragmentActivity implements View.OnClickListener {

    /**
     * Intent extra key naming the tab to open first. It is read in onCreate below.
     */
    public static  String INIT_KEY = "init";
    private Fragment mRecordFragment;
    private Fragment mBaseFragment;
    private FragmentManager mFragmentManager;
    private Fragment mProgFragment;

    public StudentPrivateData mStudentData;
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_fragment);
        mFragmentManager = getSupportFragmentManager();
        mActivity = this;
        // Child fragments read this field through their host activity, so it must be set before
        // any tab is shown.
        mStudentData = getIntent().getParcelableExtra(MineFragment.PERSONALACTIVITY_KEY);
        if (mStudentData == null)
        {
            finish();
        }
        else
        {
            findViewById(R.id.base).setOnClickListener(this);
            findViewById(R.id.record).setOnClickListener(this);
            findViewById(R.id.prog).setOnClickListener(this);
            // The INIT_KEY extra picks the starting tab. Any value other than "base", "record" or
            // "prog" falls back to the base tab.
            String type = getIntent().getStringExtra(INIT_KEY);
            if ("base".equals(type))
            {
                // performClick runs onClick, so the first tab loads through the same code path as
                // a user tap.
                findViewById(R.id.base).performClick();
            }
            else if ("record".equals(type))
            {
                findViewById(R.id.record).performClick();
            }
            else if ("prog".equals(type))
            {
                findViewById(R.id.prog).performClick();
            }
            else
            {
                findViewById(R.id.base).performClick();
            }
        }
    }

    /**
     * When the fragment is not yet attached, it replaces whatever occupies studentinfo_layout, and
     * the transaction is committed.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        if (!fragment.isAdded()) {
            ft.replace(R.id.studentinfo_layout, fragment);
            ft.commit();

        } else
            ft.show(fragment);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base:

                // The cached instance is reused on later taps. StudentbaseFragment keeps its
                // inflated view, so it is not rebuilt.
                if(mBaseFragment == null){
                    mBaseFragment = new StudentbaseFragment();
                }
                replaceFragment(mBaseFragment);
                break;
            case R.id.prog:

                if(mProgFragment == null){
                    mProgFragment = new StudyprogFragment();
                }
                replaceFragment(mProgFragment);
                break;
            case R.id.record:

                // When the Intent's "isStu" flag is true, the records tab is not opened and a
                // not-yet-available notice is shown instead. A missing flag reads as false.
                if (!getIntent().getExtras().getBoolean("isStu")) {
                    if (mRecordFragment == null) {
                        mRecordFragment = new StudyrecFragment();
                    }
                    replaceFragment(mRecordFragment);
                }
                else{
                    Toast.makeText(mActivity, "该功能尚未开放,敬请期待", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

}
