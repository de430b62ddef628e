/*
 * Shows training records in three swipeable pages, one per subject, all inflated from the same
 * page layout and kept in viewList. onCreateView builds a GetStudyList URL per subject and gives
 * each page's pull-to-refresh list its own StudentRecAdapter. Three subject buttons and the pager
 * are kept in step: a click moves the pager, and a swipe re-highlights the matching button through
 * setButtonStatus. mCurrentPageId records the page the pager last reported as selected.
 */
package com.zenronor.qyjp.student;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenronor.qyjp.R;
import com.zenronor.qyjp.main.NetHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

////////////////////////////////////////////////
//培训记录
////////////////////////////////////////////////
public class StudyrecFragment extends Fragment implements View.OnClickListener
{
    /**
     * Host activity, cast from getActivity(); it must be a StudentFragment. It is public, so other
     * code can reach it through this fragment.
     */
    public StudentFragment mStudentFragment;
    public StudentPrivateData mStudentData;

    private View mView;

    private ViewPager viewPager;
    private List<View> viewList;
    /**
     * Index of the selected page, 0 to 2; it changes only in onPageSelected, so it stays 0 until
     * the pager reports a selection.
     */
    public int mCurrentPageId = 0;

    public final View findViewById(int id) { return mView.findViewById(id); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached view keeps the three pages and their adapters from being built twice.
        if (mView != null) {
            return mView;
        }
        mStudentFragment = (StudentFragment) getActivity();

        mView = inflater.inflate(R.layout.studyrec_fragment, container, false);
        mStudentData = mStudentFragment.mStudentData;
        StudentPrivateData studentData = mStudentFragment.mStudentData;

        ((Button)findViewById(R.id.btn_rec_subject1)).setOnClickListener(this);
        ((Button)findViewById(R.id.btn_rec_subject2)).setOnClickListener(this);
        ((Button)findViewById(R.id.btn_rec_subject3)).setOnClickListener(this);

        // Position in viewList is the page index, the subject number minus one, and the pager
        // adapter serves pages straight from this list.
        viewList = new ArrayList<View>();
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        viewList.add(inflater.inflate(R.layout.studyrec_page, container, false));
        viewList.add(inflater.inflate(R.layout.studyrec_page, container, false));
        viewList.add(inflater.inflate(R.layout.studyrec_page, container, false));
        viewPager.setAdapter(mPagerAdapter);
        viewPager.addOnPageChangeListener(mPageChangeListener);

        String baseUrl = NetHelper.SERVERADDR + "/PuWebHttp.aspx?Cmd=GetStudyList";
        baseUrl += "&UserId=" + studentData.mUserId;
        baseUrl += "&StuId=" + studentData.mStuId;

        // one page per subject, Subject parameter is 1-based
        for (int i = 1; i < 4; i ++)
        {
            View myView = viewList.get(i-1);
            String schedUrl = baseUrl + "&Subject=" + Integer.toString(i);
            PullToRefreshListView pullToRefreshList =
                    (PullToRefreshListView) myView.findViewById(R.id.pull_refresh_list);
            // Each adapter receives this fragment, its page index, page view, list and URL; what
            // it loads is up to StudentRecAdapter.
            StudentRecAdapter adapter = new StudentRecAdapter(this, i - 1, myView, pullToRefreshList, schedUrl);
            pullToRefreshList.setAdapter(adapter);
        }
        return mView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_rec_subject1:
                setButtonStatus(view.getId());
                viewPager.setCurrentItem(0);
                break;
            case R.id.btn_rec_subject2:
                setButtonStatus(view.getId());
                viewPager.setCurrentItem(1);
                break;
            case R.id.btn_rec_subject3:
                setButtonStatus(view.getId());
                viewPager.setCurrentItem(2);
                break;
        }
    }

    /**
     * Takes a button id, not an indicator id; the indicator under the matching button gets the
     * selected color and the other two become transparent.
     */
    private void setButtonStatus(int id) {
        int selectedColor = R.color.greentitle;
        int noColor = R.color.transparent;
        View first = findViewById(R.id.btn_rec_img_subject1);
        first.setBackgroundResource(R.id.btn_rec_subject1 == id ? selectedColor : noColor);
        View second = findViewById(R.id.btn_rec_img_subject2);
        second.setBackgroundResource(R.id.btn_rec_subject2 == id ? selectedColor : noColor);
        View third = findViewById(R.id.btn_rec_img_subject3);
        third.setBackgroundResource(R.id.btn_rec_subject3 == id ? selectedColor : noColor);

    }


    /**
     * All three pages stay in viewList, so instantiateItem re-attaches an existing view and
     * destroyItem only detaches it without discarding it.
     */
    private PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }
        @Override
        public int getCount() {
            return viewList.size();
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewList.get(position));
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }
    };

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener(){
        @Override
        public void onPageScrollStateChanged(int state) {

        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int position) {
            // Positions 0 to 2 are the only pages; each one records the index and highlights the
            // matching button so a swipe keeps the tabs in step.
            switch (position) {
                case 0:
                    mCurrentPageId = 0;
                    setButtonStatus(R.id.btn_rec_subject1);
                    break;
                case 1:
                    mCurrentPageId = 1;
                    setButtonStatus(R.id.btn_rec_subject2);
                    break;
                case 2:
                    mCurrentPageId = 2;
                    setButtonStatus(R.id.btn_rec_subject3);
                    break;
            }
        }
    };

}
