/*
 * Adapts a paged list of study-time records, loaded over HTTP, to a pull-to-refresh ListView. The
 * constructor hooks pull-down, which reloads page 1, and pull-up, which loads the next page, then
 * starts loading page 1. getData appends paging parameters to the base URL and runs GetDataTask,
 * which fetches on a worker thread. It then parses on the UI thread, updates mCurrentPage and
 * mTotalPage, and replaces or extends mList. getView binds each record to a row and opens the
 * photo screen on tap. Toasts appear only while this adapter's page is the fragment's current
 * page.
 */
package com.zenronor.qyjp.student;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronor.qyjp.R;
import com.zenronor.qyjp.main.ImageActivity;
import com.zenronor.qyjp.main.MyToast;
import com.zenronor.qyjp.main.NetHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学员学时记录列表适配器
 */
public class StudentRecAdapter extends BaseAdapter {

    /**
     * Compared with StudyrecFragment.mCurrentPageId in showToast.
     */
    private int nPageId = -1;

    private PullToRefreshListView mListView;

    private List<StudentRecordData> mList = new ArrayList<>();
    private ProgressBar mProgressBar;
    private StudyrecFragment mStudyrecFragment;

    /**
     * Base request URL. getData adds parameters with a leading '&', so it must already contain a
     * query string.
     */
    private String mUrl = "";
    private int mPageSize = 12;
    /**
     * Paging state from the last response. mCurrentPage 0 means no page loaded yet.
     */
    private int mTotalPage = 1;
    private int mCurrentPage = 0;

    private class GetDataTask extends AsyncTask<String, Integer, String> {

        // 后台耗时操作，存在于子线程中
        @Override
        protected String doInBackground(String... params) {
            // A null or empty result is treated as a failed request in onPostExecute.
            return NetHelper.readHttpStrng(params[0]);
        }

        // 这里的String参数对应AsyncTask中的第三个参数（也就是接收doInBackground的返回值）
        // 在doInBackground方法执行结束之后在运行，并且运行在UI线程当中 可以对UI空间进行设置
        @Override
        protected void onPostExecute(String result) {
            // The spinner and refresh animation are stopped before parsing, so they end whether
            // the response succeeds or fails.
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
            mListView.onRefreshComplete();
            boolean isSuccess = false;
            do {
                if (result == null || result.isEmpty()) {
                    break;
                }
                try {
                    List<StudentRecordData> list = new ArrayList<StudentRecordData>();

                    JSONObject jsonObject = new JSONObject(result);
                    // The page counters are stored before the rows are parsed. A bad row therefore
                    // leaves the new counters in place but mList unchanged.
                    mCurrentPage = jsonObject.getInt("CurrentPage");
                    mTotalPage = jsonObject.getInt("TotalPage");
                    // Rows are read only when the server reports at least one page. TotalPage 0
                    // yields an empty page.
                    if (mTotalPage > 0) {
                        JSONArray rows = jsonObject.getJSONArray("Rows");
                        for (int i = 0; i < rows.length(); i++) {
                            StudentRecordData record = new StudentRecordData();

                            // Each getString throws if its key is absent, so one incomplete row
                            // rejects the whole page.
                            JSONObject row = (JSONObject) rows.get(i);

                            record.mStuId = row.getString("StuId");
                            record.mStuNo = row.getString("StuNo");
                            record.mStuName = row.getString("StuName");
                            record.mSchoolId = row.getString("SchoolId");
                            record.mTerminalNo = row.getString("TerminalNo");
                            record.mSubject = row.getString("Subject");
                            record.mStudyType = row.getString("StudyType");
                            record.mCoachId = row.getString("CoachId");
                            record.mCoachName = row.getString("CoachName");
                            record.mStudyDate = row.getString("StudyDate");
                            record.mBeginTime = row.getString("BeginTime");
                            record.mEndTime = row.getString("EndTime");
                            record.mActualTime = row.getString("ActualTime");
                            record.mStudyMile = row.getString("StudyMile");
                            record.mExeState = row.getString("ExeState");
                            record.mReason = row.getString("Reason");

                            list.add(record);
                        }
                    }
                    // Page 1 replaces the list and later pages append. A pull-down gets
                    // CurrentPage 1 and clears old rows, while a response with CurrentPage 2 adds
                    // to them.
                    if (mCurrentPage == 1) {
                        mList.clear();
                    }
                    mList.addAll(list);
                    isSuccess = true;

                    // The empty-result toast is shown even on a successful parse when this page
                    // brought no rows.
                    if (mList.isEmpty() || list.isEmpty()) {
                        showToast("没有查询到相关数据");
                    }

                    notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    isSuccess = false;
                }
            } while (false);

            // A body of exactly "-1" is reported as an expired login. Any other empty, null or
            // unparsable result is reported as a query failure.
            if (isSuccess == false) {
                if (result != null && result.equals("-1")) {
                    showToast("登陆信息失效,请重新登陆！");
                } else {
                    showToast("查询失败");
                }
            }
        }

    }

    /**
     * The view must contain R.id.loading, and listView must be a PullToRefreshListView or the cast
     * fails. Page 1 is requested immediately, with the spinner shown.
     */
    public StudentRecAdapter(StudyrecFragment studyrecFragment, int pageId, View view, final Object listView, String url) {
        super();
        this.nPageId = pageId;
        this.mProgressBar = (ProgressBar) view.findViewById(R.id.loading);
        this.mStudyrecFragment = studyrecFragment;
        this.mListView = (PullToRefreshListView) listView;
        this.mUrl = url;

        // BOTH enables pull-down and pull-up, which the two listener methods below handle.
        this.mListView.setMode(PullToRefreshBase.Mode.BOTH);
        this.mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The counters are reset so that page 1 is requested, and the response then clears
                // the list.
                mTotalPage = 1;
                mCurrentPage = 0;
                getData(mCurrentPage + 1, mPageSize, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, current 2 of total 3 requests page 3. At 3 of 3 no request is made,
                // so onRefreshComplete must be called here to stop the animation.
                if (mCurrentPage < mTotalPage) {
                    getData(mCurrentPage + 1, mPageSize, false);
                } else {
                    mListView.onRefreshComplete();
                    // TotalPage 0 means the server has no records at all, not merely that paging
                    // has ended.
                    if (mTotalPage > 0) {
                        showToast("没有更多数据了");
                    } else {
                        showToast("没有查询到相关数据");
                    }
                }
            }
        });
        getData(1, mPageSize, true);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            // The click listener is attached once, at inflation, and reads the record from the
            // row's tag. This lets recycled rows open the record they currently show.
            v = LayoutInflater.from(this.mStudyrecFragment.getContext()).inflate(R.layout.list_item_rec, parent, false);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StudentRecordData record = (StudentRecordData) v.getTag();
                    // Online ("网络") records have no photos. Any other type opens ImageActivity
                    // with both the student and the record, which is why both classes are
                    // Parcelable.
                    if (record.mStudyType.equals("网络")) {
                        showToast("亲,网络学时没有照片哦!");
                    } else {
                        Intent intent = new Intent(mStudyrecFragment.getActivity(), ImageActivity.class);
                        intent.putExtra("student",mStudyrecFragment.mStudentData);
                        intent.putExtra("sturec", record);
                        mStudyrecFragment.startActivityForResult(intent, 0);
                    }
                }
            });

        } else {
            v = convertView;
        }

        StudentRecordData item =mList.get(position);

        TextView rec_date = (TextView) v.findViewById(R.id.rec_date);
        TextView mode_text = (TextView) v.findViewById(R.id.mode_text);
        ImageView ico_mode_image = (ImageView) v.findViewById(R.id.ico_mode_image);
        TextView rec_time_range = (TextView) v.findViewById(R.id.rec_time_range);
        TextView rec_time = (TextView) v.findViewById(R.id.rec_time);
        Button rec_status = (Button) v.findViewById(R.id.rec_status);

        ImageView ico_time_image = (ImageView) v.findViewById(R.id.ico_time_image);
        rec_date.setText(item.mStudyDate);
        mode_text.setText(item.mStudyType);
        // Chooses the icon by study type. Any unrecognised type falls back to the face-to-face
        // icon.
        if(item.mStudyType.equals("面授")) {
            ico_mode_image.setImageResource(R.drawable.ico_mianshou);
        }
        else if(item.mStudyType.equals("网络")) {
            ico_mode_image.setImageResource(R.drawable.ico_wangluo);
        }
        else if(item.mStudyType.equals("实操")) {
            ico_mode_image.setImageResource(R.drawable.ico_shicao);
        }
        else
        {
            ico_mode_image.setImageResource(R.drawable.ico_mianshou);
        }
        rec_time_range.setText(item.mBeginTime+"--"+item.mEndTime);
        rec_time.setText(item.mActualTime);


        // Maps ExeState to a badge: "-1" pending, "0" rejected, "1" approved, and anything else
        // unknown in red.
        if(item.mExeState.equals("-1")) {
            rec_status.setBackgroundResource(R.drawable.round_button_blue);
            rec_status.setText("待审核");
        }
        else if (item.mExeState.equals("0")) {
            rec_status.setBackgroundResource(R.drawable.round_button_red);
            rec_status.setText("未通过");
        }
        else if(item.mExeState.equals("1")) {
            rec_status.setBackgroundResource(R.drawable.round_button_green);
            rec_status.setText("已通过");
        }
        else{
            rec_status.setBackgroundResource(R.drawable.round_button_red);
            rec_status.setText("未知");
        }

        ico_time_image.setImageResource(R.drawable.ico_xueshi);

        // The tag is set on every bind so the click listener sees this position's record and not a
        // recycled one's.
        v.setTag(item);

        return v;
    }

    void getData(int page, int pagesize, boolean progr) {
        // For example, page 2 with size 12 appends "&PageSize=12&CurrentPage=2" to mUrl.
        final String url = this.mUrl+"&PageSize=" + Integer.toString(pagesize) + "&CurrentPage=" + Integer.toString(page);
        // Only the initial load passes progr as true. Pull refreshes rely on the list's own
        // indicator.
        if (this.mProgressBar != null && progr)
            mProgressBar.setVisibility(View.VISIBLE);
        new GetDataTask().execute(url);
    }

    public void showToast(String content) {
        // This suppresses messages from an adapter whose page is not the one being viewed.
        if (this.nPageId == mStudyrecFragment.mCurrentPageId) {
            MyToast.showCenterToast(mStudyrecFragment.getContext(), content, Toast.LENGTH_SHORT);
        }
    }
}
