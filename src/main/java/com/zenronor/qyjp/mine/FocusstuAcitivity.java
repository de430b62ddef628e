/*
 * Shows a pull-to-refresh list of the students that the user named in the USERID extra follows,
 * loaded page by page from the server, and lets that user unfollow one student or clear them all.
 * onCreate wires the list and the title button, then requests the first page. getStudent builds
 * the paged URL, GetDataTask fetches it off the UI thread, and setStudentList parses the JSON into
 * mList, which ListAdapter renders. The paging fields mCurrentPage, mTotalPage and mNoMore are
 * shared by the refresh callbacks, getStudent and setStudentList. Unfollow and clear each send one
 * request and edit mList in place when it succeeds.
 */
package com.zenronor.qyjp.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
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
import com.zenronor.qyjp.main.NetHelper;
import com.zenronor.qyjp.main.TitleBar;
import com.zenronor.qyjp.student.StudentFragment;
import com.zenronor.qyjp.student.StudentPrivateData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FocusstuAcitivity extends Activity {
    /**
     * Intent extra key under which the caller passes the user id that every request sends.
     */
    public static final String USERID = "userid";

    private PullToRefreshListView mListView;
    private BaseAdapter mListAdapter;
    private ProgressBar mProgressBar;
    private String mUserId = "";

    /**
     * Counts the times there was nothing more to load, so the 没有更多数据了 toast shows only on the
     * first one; a pull-down resets it to 0.
     */
    private int mNoMore = 0;
    private int mPageSize = 12;
    /**
     * The start values 0 and 1 make the first getStudent call request page 1, because it asks for
     * the next page only while mCurrentPage < mTotalPage.
     */
    private int mTotalPage = 1;
    private int mCurrentPage = 0;

    /**
     * Id of the student chosen for unfollowing; the confirm dialog reads this field when 确定 is
     * tapped, not when the dialog opens.
     */
    private String mDelStuId = "";

    private List<StudentPrivateData> mList = new ArrayList<StudentPrivateData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化布局文件
        setContentView(R.layout.focusstu_fragment);

        // 查找进度条
        mProgressBar = (ProgressBar) findViewById(R.id.loading);

        // 获得Intent数据
        mUserId = getIntent().getStringExtra(USERID);

        // 获得显示列表
        mListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mListAdapter = new ListAdapter();
        mListView.setAdapter(mListAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to page 0 of 1 makes getStudent ask for page 1 again, and
                // setStudentList then replaces mList instead of appending to it.
                mNoMore = 0;
                mCurrentPage = 0;
                mTotalPage = 1;
                getStudent(mUserId, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Same test as in getStudent: after page 2 of 3 the next pull loads page 3, after
                // page 3 of 3 it loads nothing.
                if (mCurrentPage + 1 <= mTotalPage) {
                    getStudent(mUserId, false);
                } else {
                    // The pull spinner has to be stopped here because no request runs that would
                    // stop it.
                    mListView.onRefreshComplete();
                    if (mNoMore++ == 0) {
                        showText("没有更多数据了");
                    }
                }
            }
        });

        // 清空所有关注
        TitleBar title = (TitleBar) findViewById(R.id.title);
        title.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(FocusstuAcitivity.this).setTitle("询问")
                        .setMessage("清空所有关注学员？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                focusClear();
                            }
                        }).setNegativeButton("取消", null).show();
            }
        });

        // 获取学员信息
        getStudent(mUserId, true);
    }

    /**
     * Does nothing when data is null, so a failed fetch leaves the list as it was and shows no
     * message. TotalPage and CurrentPage come from the reply, so the server's page numbers decide
     * the next request.
     */
    private void setStudentList(String data) {
        if (data != null) {
            try {
                // 临时学员信息列表
                List<StudentPrivateData> list = new ArrayList<StudentPrivateData>();
                // 构造Json串
                JSONObject jsonObject = new JSONObject(data);
                // 获取重要字段
                mTotalPage = jsonObject.getInt("TotalPage");
                mCurrentPage = jsonObject.getInt("CurrentPage");

                if (!jsonObject.isNull("Rows")) {
                    JSONArray JsonRows = jsonObject.getJSONArray("Rows");
                    for (int i = 0; i < JsonRows.length(); i++) {
                        JSONObject object = (JSONObject) JsonRows.get(i);
                        StudentPrivateData student = StudentPrivateData.fromJsonObject(object);
                        // A row that fromJsonObject returns as null is skipped. Each row is
                        // stamped with the viewing user's id.
                        if (student != null) {
                            student.mUserId = mUserId;
                            list.add(student);
                        }
                    }
                    // 保存数据
                    if (mCurrentPage == 1) {
                        // Page 1 replaces the list, so a pull-down shows fresh data, and later
                        // pages append. The adapter reads the mList field, so it sees the new list
                        // object.
                        mList = list;
                    } else {
                        mList.addAll(list);
                    }
                    // 通知数据变化
                    mListAdapter.notifyDataSetChanged();
                } else {
                    // An absent or null Rows field leaves the current list unchanged.
                    showText("没有搜索到相关数据");
                }
            } catch (JSONException e) {
                // A parse error drops the whole page and shows 查询失败. The paging fields may
                // already have been updated by then.
                e.printStackTrace();
                showText("查询失败");
            }
        }
    }

    /**
     * Requests page mCurrentPage + 1 with mPageSize rows. Once every page is loaded it only ends
     * the refresh and, the first time, shows 没有更多数据了. showProgBar is true only for the first load
     * from onCreate, where the centre progress bar stands in for the pull spinner.
     */
    private void getStudent(String userid, boolean showProgBar) {
        String url = NetHelper.SERVERADDR + "/PuWebHttp.aspx";
        url = url + "?Cmd=GetStudentAt";
        url = url + "&UserId=" + userid;

        if (mCurrentPage < mTotalPage) {
            url = url + "&PageSize=" + Integer.toString(mPageSize);
            url = url + "&CurrentPage=" + Integer.toString(mCurrentPage + 1);
        } else {
            mListView.onRefreshComplete();
            if (mNoMore++ == 0) {
                showText("没有更多数据了");
            }
            return;
        }

        // 打开等待动画
        if (showProgBar)
            mProgressBar.setVisibility(View.VISIBLE);
        // 请求学员列表
        new GetDataTask().execute(url);
    }

    /**
     * Asks the server to unfollow stuid for mUserId. The id also goes to execute as a second
     * argument, so that the task knows which row to remove after the reply.
     */
    private void delFocusStudent(String stuid) {
        String url = NetHelper.SERVERADDR + "/PuWebHttp.aspx";
        url = url + "?Cmd=StudentAtDel";
        url = url + "&UserId=" + mUserId;
        url = url + "&StuId=" + stuid;

        // 开启等待动画
        mProgressBar.setVisibility(View.VISIBLE);
        // 异步请求数据
        new AsyncTask<String, Integer, String>() {
            String mStuid = "";

            @Override
            protected String doInBackground(String... params) {
                // Keeps the student id from the second execute argument for onPostExecute.
                mStuid = params[1];
                return NetHelper.readHttpStrng(params[0]);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // 停止动画
                mProgressBar.setVisibility(View.GONE);
                // 更新学员数据
                if (result.equals("1")) {
                    // On reply "1" only the first row whose mStuId matches is removed, so the list
                    // updates without reloading; any other reply maps to a toast.
                    for (int i = 0; i < mList.size(); i++) {
                        StudentPrivateData spd = mList.get(i);
                        if (spd.mStuId.equals(mStuid)) {
                            mList.remove(i);
                            break;
                        }
                    }
                    mListAdapter.notifyDataSetChanged();
                    showText("取消关注成功");
                } else {
                    if (result.equals("0")) {
                        showText("取消关注失败");
                    } else if (result.equals("-1")) {
                        showText("未登录");
                    } else if (result.equals("4")) {
                        showText("无权限");
                    } else if (result.equals("1")) {
                        showText("不存在此学员");
                    } else {
                        showText("取消关注失败");
                    }
                }
            }

        }.execute(url, stuid);
    }

    /**
     * Asks the server to drop every followed student for mUserId. On reply "1" mList is emptied
     * locally with no new fetch and no toast.
     */
    private void focusClear() {
        String url = NetHelper.SERVERADDR + "/PuWebHttp.aspx";
        url = url + "?Cmd=StudentAtClear";
        url = url + "&UserId=" + mUserId;

        // 开启等待动画
        mProgressBar.setVisibility(View.VISIBLE);
        // 异步请求数据
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                return NetHelper.readHttpStrng(params[0]);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // 停止动画
                mProgressBar.setVisibility(View.GONE);
                // 更新学员数据
                if (result.equals("1")) {
                    mList.clear();
                    mListAdapter.notifyDataSetChanged();
                } else {
                    if (result.equals("0")) {
                        showText("清空失败");
                    } else if (result.equals("-1")) {
                        showText("未登录");
                    } else if (result.equals("4")) {
                        showText("无权限");
                    } else if (result.equals("1")) {
                        showText("不存在此学员");
                    } else {
                        showText("关注失败");
                    }
                }
            }

        }.execute(url);
    }

    /**
     * 列表适配器
     */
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

        /**
         * Listeners are attached only when a row is inflated. They read the student from the view
         * tags set below on every call, so a recycled row acts on the student it shows now.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // 没有的情况下立即生成
            if (view == null) {
                view = LayoutInflater.from(FocusstuAcitivity.this).inflate(R.layout.list_item_stu,
                        parent, false);
                // 设置点击响应
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StudentPrivateData item = (StudentPrivateData) v.getTag();

                        // 启动获取学员信息
                        Intent intent = new Intent(FocusstuAcitivity.this, StudentFragment.class);
                        // Opens the student screen with the tapped student and the INIT_KEY value
                        // "base", expecting a result back.
                        intent.putExtra(MineFragment.PERSONALACTIVITY_KEY, item);
                        intent.putExtra(StudentFragment.INIT_KEY, "base");
                        startActivityForResult(intent, 0);
                    }
                });
                Button btn = (Button) view.findViewById(R.id.button1);
                btn.setText("取消关注");
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is set on the button in getView, so this is the row's current
                        // student; an empty mStuId opens no dialog.
                        StudentPrivateData item = (StudentPrivateData) v.getTag();
                        // 删除选中的数据
                        mDelStuId = item.mStuId;

                        // 向用户请求是否真的清除学员
                        if (!mDelStuId.isEmpty()) {
                            // 询问是否取消关注
                            new AlertDialog.Builder(FocusstuAcitivity.this).setTitle("询问")
                                    .setMessage("取消关注 " + item.mStuName + " ？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // 提交删除学员
                                            delFocusStudent(mDelStuId);
                                        }
                                    }).setNegativeButton("取消", null).show();
                        }
                    }
                });
            }
            // 获取显示的数据条目
            StudentPrivateData item = mList.get(position);
            // 得到布局控件
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView phone = (TextView) view.findViewById(R.id.phone);
            ImageView image = (ImageView) view.findViewById(R.id.img);
            // The button is looked up as a TextView here, and since a Button is one, setTag works
            // the same way.
            TextView btn = (TextView) view.findViewById(R.id.button1);
            // 显示数据
            if (item.mStuName != null)
                name.setText(item.mStuName);
            // A null field leaves the row's old text or image in place, which on a recycled row
            // belongs to the student shown there before.
            if (item.mMobile != null)
                phone.setText(item.mMobile);
            if (item.mStuImage != null)
                ImageLoader.getInstance().displayImage(item.mStuImage, image);
            if (btn != null)
                btn.setTag(item);
            // 设置标签
            view.setTag(item);

            return view;
        }
    }

    /**
     * Fetches one page on a background thread. Back on the UI thread it stops both the pull
     * spinner and the progress bar before passing the reply to setStudentList.
     */
    private class GetDataTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return NetHelper.readHttpStrng(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // 停止刷新
            mListView.onRefreshComplete();
            // 停止动画
            mProgressBar.setVisibility(View.GONE);
            // 更新学员数据
            setStudentList(result);
        }
    }

    /**
     * Shows a short toast centred on the screen, using the application context.
     */
    public void showText(String text) {
        Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0); // 中心显示
        toast.show();
    }
}
