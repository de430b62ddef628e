/*
 * Shows a swipeable pager of photos for one study record of a student, both passed in the
 * launching Intent as "student" and "sturec". getData chooses the source from the record's study
 * type: for "面授" one request fetches the whole photo set, for "网络" only a toast is shown, and any
 * other type requests a paged list whose pages are added to mList as the user swipes toward the
 * end. mList is the adapter's only data; each reply replaces or extends it, then calls
 * notifyDataSetChanged, and the indicator shows the current position over the count. mLoading,
 * mCurrentPage and mTotalPage together decide when getItem asks for another page.
 */
package com.zenronor.qyjp.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronor.qyjp.R;
import com.zenronor.qyjp.student.StudentPrivateData;
import com.zenronor.qyjp.student.StudentRecordData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageActivity extends FragmentActivity {
    private ViewPager mVewPager;
    private StudentPrivateData mStudent;
    private StudentRecordData mRecord;

    /**
     * Sets both the number of photos asked for per request and how far ahead of the end getItem
     * starts loading the next page.
     */
    private int mPageSize = 12;
    private int mTotalPage = 1;
    private int mCurrentPage = 0;
    /**
     * One-based position for the indicator, while ViewPager positions start at zero.
     */
    private int mCurrentIndex =1;
    /** True while a page of the photo list is being fetched, so that it is asked for once. */
    private boolean mLoading = false;
    List<String> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_activity);

        // The layout's viewpager view must be a HackyViewPager, or this cast throws
        // ClassCastException.
        mVewPager = (HackyViewPager) findViewById(R.id.viewpager);

        // getData reads fields of both objects directly, so both extras must be present in the
        // Intent.
        mStudent  = getIntent().getParcelableExtra("student");
        mRecord = getIntent().getParcelableExtra("sturec");

        ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        mVewPager.setAdapter(mAdapter);

        TextView indicator = (TextView) findViewById(R.id.indicator);
        // Shown until the first reply or page change sets a real value.
        indicator.setText("0/0");

        mVewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is shown as "1/n".
                mCurrentIndex = position+1;
                setIndicator(mCurrentIndex);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        View back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        getData(1,mPageSize);
    }
    /**
     * pageId and pageSize are used only in the paged branch; the "面授" branch always fetches the
     * whole set and replaces mList. Values are joined as "&name=value" pairs for
     * NetHelper.getStudentPhotoList.
     */
    private void getData(int pageId,int pageSize){
        if(mRecord.mStudyType.equals("面授")){
            new GetTheoryPhotoTask().execute(mStudent.mUserId,mRecord.mStuId);
        }else if(mRecord.mStudyType.equals("网络")){
            showToast("亲,网络学时没有照片哦!");
        }else {
            String urlValues = "";
            urlValues += "&UserId=" + mStudent.mUserId;
            urlValues += "&StuNo=" + mRecord.mStuNo;
            urlValues += "&TerminalNo=" + mRecord.mTerminalNo;
            urlValues += "&StudyDate=" + mRecord.mStudyDate;
            urlValues += "&BeginTime=" + mRecord.mBeginTime;
            urlValues += "&EndTime=" + mRecord.mEndTime;
            urlValues += "&PageSize=" + Integer.toString(pageSize);
            urlValues += "&CurrentPage=" + Integer.toString(pageId);

            // Set before the task starts so that getItem calls made while the request is running
            // do not start a second request for the same page.
            mLoading = true;
            new GetPhotoListTask().execute(urlValues);
        }
    }
    private void setIndicator(int num){
        TextView indicator = (TextView) findViewById(R.id.indicator);
        indicator.setText(Integer.toString(num)+"/"+Integer.toString(mVewPager.getAdapter().getCount()));
    }
    /**
     * A null result means the request failed and leaves mList unchanged; an empty list replaces
     * mList and shows the "no photos" toast.
     */
    private class GetTheoryPhotoTask extends AsyncTask<String, Integer, List<String>> {
        @Override
        protected List<String> doInBackground(String... strings) {
            return NetHelper.getTheoryPhoto(strings[0],strings[1]);
        }
        @Override
        protected void onPostExecute(List<String> result) {
            if(result!=null) {
                mList.clear();
                mList.addAll(result);
                if( !mList.isEmpty() )
                    setIndicator(mCurrentIndex);
                else
                    showToast("没有查询到相关照片");
                mVewPager.getAdapter().notifyDataSetChanged();
            }
            else
               showToast("查询照片失败");
        }
    }

    private class GetPhotoListTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            return NetHelper.getStudentPhotoList(strings[0]);
        }
        @Override
        protected void onPostExecute(String result) {
            // Cleared first so that even a failed reply allows a later getItem to request the next
            // page again.
            mLoading = false;
            try {
                List<String> list = new ArrayList<>();
                // A failed request (null) is read as an empty reply, which fails below.
                JSONObject obj = new JSONObject(result == null ? "" : result);
                // The current page is taken from the reply, not from the request, and page 1
                // clears mList below, so a fresh first page replaces rather than duplicates.
                mCurrentPage = obj.getInt("CurrentPage");
                mTotalPage = obj.getInt("TotalPage");
                // With TotalPage 0 the Rows array is not read, leaving the list empty.
                if(mTotalPage > 0){
                    JSONArray objRows = obj.getJSONArray("Rows");
                    for (int i = 0; i < objRows.length(); i++) {
                        JSONObject row = (JSONObject)objRows.get(i);
                        String url = row.getString("FileUrl");
                        if(url!=null)
                            list.add(url);
                    }
                }
                if(mCurrentPage == 1)
                    mList.clear();
                mList.addAll(list);
                TextView indicator = (TextView) findViewById(R.id.indicator);
                indicator.setText(Integer.toString(mCurrentIndex)+"/"+Integer.toString(mList.size()));
                if(mList.isEmpty())
                    showToast("没有查询到相关照片");
                mVewPager.getAdapter().notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply of exactly "-1" is not JSON and shows the login-expired toast; any other
                // failure shows the generic one, and both clear every page already loaded.
                if((result!=null)&&result.equals("-1")) {
                    mList.clear();
                    showToast("登陆信息失效,请重新登陆!");
                }
                else{
                    mList.clear();
                    showToast("查询照片失败");
                }
                mVewPager.getAdapter().notifyDataSetChanged();
            }
        }
    }
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            return (mList == null) ? 0 : mList.size();
        }
        @Override
        public Fragment getItem(int position) {
            // Example with mPageSize 12: after page 1 mList holds 12, and getItem(1) gives 12+1 >
            // 12, so page 2 is asked for as soon as the second photo's fragment is built; with 24
            // loaded, position 13 triggers page 3.
            String  url =   mList.get(position);
            // Load the next page once the pager nears the end of the loaded photos, unless it is on its way
            if(!mLoading && (mPageSize + position > mList.size()) && (mCurrentPage < mTotalPage))
               getData(mCurrentPage +1,mPageSize );
            return ImageDetailFragment.newInstance(url);
        }
    }

    public void showToast(String msg){
        MyToast.showCenterToast(getApplicationContext(),msg,Toast.LENGTH_SHORT);
    }
}
