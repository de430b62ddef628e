/*
 * Lists students matching a keyword, page by page, and lets the user follow one. searchStudent
 * builds the request URL from the keyword and the paging fields and runs GetDataTask. Its
 * onPostExecute calls setStudentList, which takes the page numbers from the reply and either
 * replaces or extends mList. mCurrentPage, mTotalPage and mKeyword are shared by the pull
 * handlers, the search box and the parser. Every caller that starts a fresh search resets the
 * first two before calling searchStudent, otherwise its guard would refuse the request.
 */
package com.zenronor.qyjp.student;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenronor.qyjp.R;
import com.zenronor.qyjp.coach.CoachFragment;
import com.zenronor.qyjp.coach.CoasearchFragment;
import com.zenronor.qyjp.colligate.PhotoActivity;
import com.zenronor.qyjp.main.MyToast;
import com.zenronor.qyjp.main.NetHelper;
import com.zenronor.qyjp.main.TitleBar;
import com.zenronor.qyjp.school.SchoolFragment;
import com.zenronor.qyjp.mine.MineFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Student search screen, hosted by CoachFragment (the coach's students) or SchoolFragment (the
 * school's students). Results are paged like the coach search; a row opens the student and its
 * button follows the student.
 */
public class StusearchFragment extends Fragment {
    private PullToRefreshListView mListView;
    private BaseAdapter mListAdapter;
    private ProgressBar mProgressBar;

    private View mView;
    private FragmentActivity mActivity;

    /**
     * Sent with every request and stamped on every student that is parsed.
     */
    private String mUserId;
    /** Set only under CoachFragment, so only that coach's students are listed. */
    private String mCoachId;

    /**
     * Rows asked for per page; the server's TotalPage is computed from this.
     */
    private int mPageSize = 12;
    /**
     * Taken from each reply. It starts at 1 so that the first request, made while mCurrentPage is
     * 0, passes the guard in searchStudent.
     */
    private int mTotalPage = 1;
    /**
     * The last page received, or 0 before any reply; the next request asks for this plus one.
     */
    private int mCurrentPage = 0;
    /**
     * The keyword whose results are on screen. Pull refreshes reuse it, so the list keeps its
     * filter.
     */
    private String mKeyword = "";
    /** The typed keyword, copied into mKeyword once a reply with rows arrives. */
    private String mKeywordTemp = "";

    /**
     * The field may be replaced by a new list on page 1, so the adapter reads it on every call.
     */
    private List<StudentPrivateData> mList = new ArrayList<StudentPrivateData>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so coming back to this fragment reuses it and does not start
        // a new search.
        if (mView != null) {
            return mView;
        }
        mActivity = getActivity();
        // Under a school host mCoachId stays null and no CoachId is sent.
        if (mActivity instanceof CoachFragment) {
            mUserId = ((CoachFragment) mActivity).mCoachData.mUserId;
            mCoachId = ((CoachFragment) mActivity).mCoachData.mCoachId;
        } else {
            mUserId = ((SchoolFragment) mActivity).mSchoolData.mUserId;
        }

        mView = inflater.inflate(R.layout.stusearch_fragment, container, false);

        TitleBar title = (TitleBar) findViewById(R.id.title);
        title.setTitle("学员查询");

        mProgressBar = (ProgressBar) findViewById(R.id.loading);

        mListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mListAdapter = new ListAdapter();
        mListView.setAdapter(mListAdapter);
        // Pull-down resets paging and fetches page 1 of the current keyword. The pull indicator
        // stands in for the progress bar.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mCurrentPage = 0;
                mTotalPage = 1;
                searchStudent(mKeyword, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: after page 2 of 3, this asks for page 3; after page 3 of 3, it only
                // shows the "no more data" toast.
                if ((mCurrentPage + 1) <= mTotalPage) {
                    searchStudent(mKeyword, false);
                } else {
                    mListView.onRefreshComplete();
                    showToast("没有更多数据了");
                }
            }
        });

        final EditText search = (EditText) findViewById(R.id.etSearch);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions often arrive with a null event, so the event is checked before its
                // key code is read.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // The keyword is only staged here. setStudentList commits it once the reply
                    // has rows.
                    mKeywordTemp = search.getText().toString();
                    mTotalPage = 1;
                    mCurrentPage = 0;
                    searchStudent(mKeywordTemp, true);
                    return true;
                }
                return false;
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied search box reloads the unfiltered first page.
                if (s.toString().isEmpty()) {
                    mKeywordTemp = "";
                    mTotalPage = 1;
                    mCurrentPage = 0;
                    searchStudent("", true);
                }
            }
        });

        searchStudent("", true);
        return mView;
    }

    /**
     * Looks only inside mView, so it works only after onCreateView has set mView.
     */
    public final View findViewById(int id) {
        return mView.findViewById(id);
    }

    /**
     * Card numbers and phones go into the URL as they are, a name URL-encoded; the requested page
     * is one past the last page received.
     */
    private void searchStudent(String keyword, boolean showProgBar) {
        // Stops once the last page has been received; a fresh search passes because it resets the
        // fields to 0 and 1.
        if (mCurrentPage >= mTotalPage) {
            mListView.onRefreshComplete();
            showToast("没有更多数据了");
            return;
        }
        String url = NetHelper.SERVERADDR + "/PuWebHttp.aspx?Cmd=SearchStudent";
        url += "&UserId=" + mUserId;
        if (mCoachId != null) {
            url += "&CoachId=" + mCoachId;
        }
        // CoasearchFragment.checkInputType decides which query parameter the keyword is sent as.
        String type = CoasearchFragment.checkInputType(keyword);
        if (type.equals("idcard")) {
            url += "&IdCardNo=" + keyword;
        } else if (type.equals("phone")) {
            url += "&Mobile=" + keyword;
        } else {
            url += "&StuName=" + NetHelper.encodeUrlValue(keyword);
        }
        url += "&PageSize=" + mPageSize;
        // Example: after page 2 has been received, CurrentPage=3 is requested.
        url += "&CurrentPage=" + (mCurrentPage + 1);

        if (showProgBar) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        // The request runs off the main thread, and onPostExecute comes back on it to touch the
        // views.
        new GetDataTask().execute(url);
    }

    private class GetDataTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return NetHelper.readHttpStrng(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Both loading indicators are cleared before parsing, even when the result is null.
            mListView.onRefreshComplete();
            mProgressBar.setVisibility(View.GONE);
            setStudentList(result);
        }
    }

    private void setStudentList(String data) {
        // A null result leaves the list and the paging unchanged.
        if (data == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Paging comes from the reply, not from the request, so the next pull-up follows what
            // the server reports.
            mTotalPage = jsonObject.getInt("TotalPage");
            mCurrentPage = jsonObject.getInt("CurrentPage");
            // With no Rows the paging is still updated, but the old rows and the old keyword stay.
            if (jsonObject.isNull("Rows")) {
                showToast("没有搜索到相关数据");
                return;
            }
            List<StudentPrivateData> list = new ArrayList<StudentPrivateData>();
            JSONArray rows = jsonObject.getJSONArray("Rows");
            for (int i = 0; i < rows.length(); i++) {
                // Rows that fromJsonObject cannot turn into a student (it returns null) are
                // skipped.
                StudentPrivateData student = StudentPrivateData.fromJsonObject(rows.getJSONObject(i));
                if (student != null) {
                    // Each row is stamped with the viewing user's id, which the student's
                    // screens send with their requests.
                    student.mUserId = mUserId;
                    list.add(student);
                }
            }
            // Page 1 replaces the list, so a new keyword drops the old rows; later pages are
            // appended.
            if (mCurrentPage == 1) {
                mList = list;
            } else {
                mList.addAll(list);
            }
            // Committed only after rows arrive, so later pulls page through the keyword that
            // produced them.
            mKeyword = mKeywordTemp;
            mListAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * StudentAtAdd answers 1 on success, 0 on failure, -1 when not logged in and 4 without
     * permission.
     */
    private void followStudent(final StudentPrivateData student) {
        // The student to follow is taken from the row button's tag.
        String url = NetHelper.SERVERADDR + "/PuWebHttp.aspx?Cmd=StudentAtAdd";
        url += "&UserId=" + mUserId;
        url += "&StuId=" + student.mStuId;
        mProgressBar.setVisibility(View.VISIBLE);
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                return NetHelper.readHttpStrng(params[0]);
            }

            @Override
            protected void onPostExecute(String result) {
                mProgressBar.setVisibility(View.GONE);
                // Results are compared as exact strings; anything else, including a null reply,
                // shows the failure toast.
                if ("1".equals(result)) {
                    showToast("关注成功");
                } else if ("-1".equals(result)) {
                    showToast("未登录");
                } else if ("4".equals(result)) {
                    showToast("无权限");
                } else {
                    showToast("关注失败");
                }
            }
        }.execute(url);
    }

    private class ListAdapter extends BaseAdapter {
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
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // Listeners are attached once per inflated row and read the row's data from tags.
                view = LayoutInflater.from(mActivity).inflate(R.layout.list_item_stu, parent, false);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, StudentFragment.class);
                        // The row's StudentPrivateData is passed under MineFragment's key, and
                        // StudentFragment is opened with INIT_KEY set to "base".
                        intent.putExtra(MineFragment.PERSONALACTIVITY_KEY, (StudentPrivateData) v.getTag());
                        intent.putExtra(StudentFragment.INIT_KEY, "base");
                        mActivity.startActivityForResult(intent, 0);
                    }
                });
                view.findViewById(R.id.img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picture's tag holds its URL, and a row without a photo opens no
                        // viewer.
                        String urlImg = (String) v.getTag();
                        if (urlImg != null && !urlImg.isEmpty()) {
                            Intent intent = new Intent(mActivity, PhotoActivity.class);
                            intent.putExtra("photo", urlImg);
                            mActivity.startActivityForResult(intent, 0);
                        }
                    }
                });
                view.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followStudent((StudentPrivateData) v.getTag());
                    }
                });
            }

            StudentPrivateData item = mList.get(position);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView phone = (TextView) view.findViewById(R.id.phone);
            ImageView image = (ImageView) view.findViewById(R.id.img);
            Button follow = (Button) view.findViewById(R.id.button1);

            // Tags are set on every bind, so taps on a reused row act on the student now shown.
            view.setTag(item);
            name.setText(item.mStuName);
            phone.setText(item.mMobile);
            follow.setText("关注");
            follow.setTag(item);
            // mStuImage is dereferenced here, so rows are expected to carry a non-null image
            // string; an empty one loads nothing.
            if (!item.mStuImage.isEmpty()) {
                ImageLoader.getInstance().displayImage(item.mStuImage, image);
            }
            image.setTag(item.mStuImage);
            return view;
        }
    }

    public void showToast(String text) {
        // getContext() is null after the fragment detaches, and the toast is then skipped.
        MyToast.showCenterToast(getContext(), text, Toast.LENGTH_SHORT);
    }
}
