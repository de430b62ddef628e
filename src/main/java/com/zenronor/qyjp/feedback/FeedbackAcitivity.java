/*
 * Shows a user's feedback entries as a paged pull-to-refresh list and lets the user open entries
 * or add new ones. The refresh listener, getFeedback and setFeedbackList share the paging state in
 * mCurrentPage, mTotalPage and mNoMore. getFeedback requests page mCurrentPage + 1 while pages
 * remain, GetDataTask fetches it in the background, and setFeedbackList parses the JSON reply,
 * updates the page fields, and replaces or extends mList. Tapping a row opens MessageActivity; an
 * entry in state 1 is also marked on the server by UpStateTask, which sets this activity's result.
 * The title bar's right view opens FeedEditActivity.
 */
package com.zenronor.qyjp.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronor.qyjp.R;
import com.zenronor.qyjp.main.MessageData;
import com.zenronor.qyjp.main.NetHelper;
import com.zenronor.qyjp.main.TitleBar;
import com.zenronor.qyjp.mine.MessageActivity;
import com.zenronor.qyjp.mine.MineFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackAcitivity extends Activity {
    /**
     * Extra key that holds the user id whose entries are listed.
     */
    public static final String USERID = "userid";

    private String mUserId = "";
    private ProgressBar mProgressBar;
    private PullToRefreshListView mListView;
    private BaseAdapter mListAdapter;

    /**
     * Counts pull-up attempts past the last page, so the no-more toast shows only on the first
     * one; a pull-down resets it.
     */
    private int mNoMore = 0;
    private int mPageSize = 12;
    /**
     * Last page reported by the server and last page loaded. Starting at 1 and 0 makes the first
     * request ask for page 1.
     */
    private int mTotalPage = 1;
    private int mCurrentPage = 0;
    private List<MessageData> mList = new ArrayList<MessageData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);

        mProgressBar = (ProgressBar) findViewById(R.id.loading);
        mUserId = getIntent().getStringExtra(USERID);

        mListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mListAdapter = new ListAdapter();
        mListView.setAdapter(mListAdapter);

        mListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Resetting to page 0 of 1 makes getFeedback request page 1, and the reply
                        // to page 1 replaces the list.
                        mNoMore = 0;
                        mCurrentPage = 0;
                        mTotalPage = 1;
                        getFeedback(mUserId, false);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Same test as in getFeedback, but here the toast is limited by mNoMore
                        // and the refresh indicator is stopped directly.
                        if (mCurrentPage + 1 <= mTotalPage) {
                            getFeedback(mUserId, false);
                        } else {
                            mListView.onRefreshComplete();
                            // Post-increment: the toast shows only when the counter was 0, and the
                            // counter stays at 1 or more until the next pull-down.
                            if (mNoMore++ == 0)
                                showToast("没有更多数据了");
                        }
                    }
                });

        TitleBar title = (TitleBar) findViewById(R.id.title);
        title.getRightView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FeedbackAcitivity.this,
                        FeedEditActivity.class);
                intent.putExtra("userid", mUserId);
                startActivityForResult(intent, 0);
            }
        });
        // Initial load with the progress bar shown, while the page fields still hold their
        // starting values.
        getFeedback(mUserId, true);
    }

    /**
     * Expects a JSON object with TotalPage, CurrentPage and an optional Rows array. A null reply
     * or a parse error leaves the list as it was, but page fields read before the error keep their
     * new values.
     */
    private void setFeedbackList(String value) {
        if (value != null) {
            try {
                List<MessageData> feedList = new ArrayList<MessageData>();
                JSONObject jsonObject = new JSONObject(value);
                mTotalPage = jsonObject.getInt("TotalPage");
                mCurrentPage = jsonObject.getInt("CurrentPage");
                // A null or missing Rows updates the page numbers but leaves mList and the view
                // unchanged.
                if (!jsonObject.isNull("Rows")) {
                    JSONArray JsonRows = jsonObject.getJSONArray("Rows");
                    for (int i = 0; i < JsonRows.length(); i++) {
                        JSONObject object = (JSONObject) JsonRows.get(i);
                        MessageData feedback = MessageData.fromJsonObject(object);
                        // Rows for which MessageData.fromJsonObject returns null are skipped.
                        if (feedback != null) feedList.add(feedback);
                    }

                    // Page 1 replaces the list, as after a pull-down, and later pages append. The
                    // adapter reads mList on every call, so swapping the field before notifying it
                    // is enough.
                    if (mCurrentPage == 1)
                        mList = feedList;
                    else
                        mList.addAll(feedList);
                    mListAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void getFeedback(String userid, boolean showProgBar) {
        String cmd = NetHelper.SERVERADDR + "/PuWebHttp.aspx?Cmd=GetFeedbackList";
        cmd += "&UserId=" + mUserId;
        
        // Example: after the server reports CurrentPage 2 of TotalPage 3, this asks for
        // CurrentPage=3. Once the two are equal, the else branch stops the refresh and shows the
        // no-more toast.
        if (mCurrentPage < mTotalPage) {
            cmd += "&PageSize=" + Integer.toString(mPageSize);
            cmd += "&CurrentPage=" + Integer.toString(mCurrentPage + 1);
            if (showProgBar)
                mProgressBar.setVisibility(View.VISIBLE);
            new GetDataTask().execute(cmd);
        } else {
            mListView.onRefreshComplete();
            showToast("没有更多数据了");
        }
    }

    /**
     * Fetches one page off the main thread and passes the raw reply to setFeedbackList.
     */
    private class GetDataTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = NetHelper.readHttpStrng(params[0]);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Both indicators are cleared before parsing, so they stop even when the reply is null
            // or invalid.
            mListView.onRefreshComplete();
            mProgressBar.setVisibility(View.GONE);
            setFeedbackList(result);
        }
    }

    /**
     * Marks an entry as read on the server. The message is kept in mMsg so that onPostExecute
     * updates that same object.
     */
    private class UpStateTask extends AsyncTask<MessageData, Integer, Integer> {
        MessageData mMsg;

        @Override
        protected Integer doInBackground(MessageData... params) {
            mMsg = params[0];
            return NetHelper.upFeedBackReadState(mMsg.mUserId, mMsg.mFeedbackId);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The local state becomes 2 whatever value the server call returned, and the list is
            // redrawn.
            mMsg.mUserRead = 2;
            mListAdapter.notifyDataSetChanged();

            // return the update value
            Intent intent = new Intent();
            intent.putExtra("FeedbackId", mMsg.mFeedbackId);
            intent.putExtra("UserRead", mMsg.mUserRead);
            // The result carries the id and the new read state. Each call overwrites the
            // previous one, so only the last entry opened is reported.
            setResult(MineFragment.FEEDBACK_RESULT_CODE, intent);
        }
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
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(FeedbackAcitivity.this)
                        .inflate(R.layout.list_item_feed, parent, false);
                // The listener is attached once per inflated row and reads its item from the
                // view's tag. getView resets the tag on every bind, so a recycled row opens the
                // item it now shows.
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageData msg = (MessageData) v.getTag();
                        // Only entries in state 1 trigger the server update; the message screen
                        // opens in every case.
                        if (1 == msg.mUserRead)
                            new UpStateTask().execute(msg);

                        Intent intent = new Intent(FeedbackAcitivity.this,
                                MessageActivity.class);
                        intent.putExtra(MessageData.EXTRA_KEY, msg);
                        startActivityForResult(intent, 0);
                    }
                });
            }

            MessageData msg = mList.get(position);

            TextView title = (TextView) convertView.findViewById(R.id.title);
            TextView datetime = (TextView) convertView
                    .findViewById(R.id.datetime);
            TextView status = (TextView) convertView.findViewById(R.id.status);

            // Each child view is optional in the row layout, and a missing one is skipped.
            if (title != null) {
                title.setText(msg.mTitle);
            }
            if (datetime != null) {
                datetime.setText(msg.mFeedbackTime);
            }
            if (status != null) {
                // State 0 shows 待处理 in green, 1 shows 未读 in red, 2 shows 已读 in green, and any
                // other value shows 未知 in red.
                if (msg.mUserRead == 0) {
                    status.setBackgroundResource(R.drawable.round_button_green);
                    status.setText("待处理");
                } else if (1 == msg.mUserRead) {
                    status.setBackgroundResource(R.drawable.round_button_red);
                    status.setText("未读");
                } else if (2 == msg.mUserRead) {
                    status.setBackgroundResource(R.drawable.round_button_green);
                    status.setText("已读");
                } else {
                    status.setBackgroundResource(R.drawable.round_button_red);
                    status.setText("未知");
                }
            }
            convertView.setTag(msg);
            return convertView;
        }
    }

    /**
     * Shows a short toast centred on the screen, built on the application context.
     */
    public void showToast(String text) {
        Toast toast = Toast.makeText(getApplicationContext(), text,
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
