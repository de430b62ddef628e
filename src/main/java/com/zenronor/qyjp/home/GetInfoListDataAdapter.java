/*
 * Shows pages of ZczxPrivateData rows in a pull-to-refresh list and fetches more pages from the
 * server. Pulling down resets the paging and requests page 1. Pulling up requests the next page
 * only while the current page is below the total. getData builds the request URL and starts
 * GetDataTask, which reads it off the main thread. onPostExecute then takes the page counters from
 * the response, replaces the list on page 1 or appends otherwise, and redraws. Tapping a row opens
 * its file URL in a web view activity.
 */
package com.zenronor.qyjp.home;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronor.qyjp.R;
import com.zenronor.qyjp.main.MainActivity;
import com.zenronor.qyjp.main.MyToast;
import com.zenronor.qyjp.main.NetHelper;
import com.zenronor.qyjp.main.ZczxPrivateData;
import com.zenronor.qyjp.web.MyWebViewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInfoListDataAdapter extends BaseAdapter {
    private String mUrlPath="";
    private List<ZczxPrivateData> mList;
    private Activity mActivity;
    private ProgressBar mProgressBar = null;
    private PullToRefreshListView mListView;
    /**
     * Rows asked for per request, sent as PageSize.
     */
    private int mPageSize = 12;
    private int mTotalPage=1;
    /**
     * Both counters are overwritten by every response; starting at 0 means the first pull-up asks
     * for page 1.
     */
    private int mCurrentPage =0;
    private static String REFLASH_FALG = "reflash";
    /**
     * When true, source and time go into separate views; when false, the time is written into the
     * source view.
     */
    private boolean mShowInfoFrom = true;

    /**
     * Paging and pull listeners are set up only when listview is a PullToRefreshListView. A
     * non-null list is shown as is, with no first fetch; a null list triggers a page-1 load. The
     * caller's list is kept by reference, so later page appends go into it.
     */
    public GetInfoListDataAdapter(Activity activity, Object listview, String urlpath, List<ZczxPrivateData> list){
        mList = new ArrayList<ZczxPrivateData>();
        // May be null if the activity has no such view; every use checks for that.
        mProgressBar = (ProgressBar)activity.findViewById(R.id.loading);
        mActivity = activity;
        mUrlPath = urlpath;
        if (list !=null) mList = list;
        if (listview instanceof PullToRefreshListView){
            mListView = (PullToRefreshListView) listview;
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
            mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Resets the counters before the request, so mCurrentPage + 1 asks for page 1.
                    mTotalPage = 1;
                    mCurrentPage = 0;
                    getData(mCurrentPage + 1, mPageSize, REFLASH_FALG);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // After page 2 of 3, 2 < 3, so page 3 is requested; at 3 of 3 the refresh is
                    // completed at once so the spinner does not hang.
                    if (mCurrentPage < mTotalPage) {  // 页数不足
                        getData(mCurrentPage+1, mPageSize, "");
                    } else {
                        mListView.onRefreshComplete();
                        showToast("没有更多数据了");
                    }
                }
            });
            if (list == null) {
                getData(1, mPageSize, REFLASH_FALG);
            }
        }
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.list_item_getinfo, parent, false);
            // Added once per inflated row; it reads the row from the clicked view's tag and does
            // nothing when that row or its file URL is missing or empty.
            convertView.findViewById(R.id.list_item_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZczxPrivateData info = (ZczxPrivateData)v.getTag();
                    if (info != null && info.mFileUrl != null && !info.mFileUrl.isEmpty()) {
                        MainActivity.startWebView(mActivity, MyWebViewActivity.class, info.mFileUrl);
                    }
                }
            });
        }

        ZczxPrivateData item = mList.get(position);
        ImageView image = (ImageView)convertView.findViewById(R.id.img);
        TextView title =  (TextView)convertView.findViewById(R.id.title);
        TextView from =  (TextView)convertView.findViewById(R.id.from);
        TextView datetime =  (TextView)convertView.findViewById(R.id.datetime);
        title.setText(item.mInfoTitle);
        if (mShowInfoFrom ) {
            from.setText(item.mInfoFrom);
            datetime.setText(item.mUpdateTime);
        } else {
            from.setText(item.mUpdateTime);
        }
        // Rows without an icon cancel any pending load on the reused ImageView.
        if (item.mInfoIcon != null && !item.mInfoIcon.isEmpty() ){
            ImageLoader.getInstance().displayImage(item.mInfoIcon, image);
        } else {
            // A reused row drops the icon of the row it showed before
            ImageLoader.getInstance().cancelDisplayTask(image);
            image.setImageDrawable(null);
        }
        convertView.setTag(item);
        return convertView;
    }
    /**
     * Appends with "&", so mUrlPath must already carry a query string; page 2 with size 12 ends in
     * "&PageSize=12&CurrentPage=2".
     */
    void getData(int currentpage, int pagesize, String reflashFlag){
        String urlPath = NetHelper.SERVERADDR+mUrlPath;
        urlPath += "&PageSize="+Integer.toString(pagesize);
        urlPath += "&CurrentPage="+Integer.toString(currentpage);

        if (mProgressBar != null) mProgressBar.setVisibility(View.VISIBLE);
        // reflashFlag goes in params[1]; doInBackground reads only params[0].
        new GetDataTask().execute(urlPath, reflashFlag);
    }

    public GetInfoListDataAdapter setShowInfoFrom(boolean showcompanyName){
        mShowInfoFrom = showcompanyName;
        return this;
    }

    private class GetDataTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread; the string is then handed to onPostExecute on the main
            // thread.
            String data = NetHelper.readHttpStrng(params[0]);
            return data;
        }
        @Override
        protected void onPostExecute(String result) {
            // Ends the pull indicator and hides progress before parsing, so both stop even when
            // parsing fails.
            mListView.onRefreshComplete();
            if (mProgressBar!=null) mProgressBar.setVisibility(View.GONE);
            try {
                List<ZczxPrivateData> newdata =new ArrayList<ZczxPrivateData>();
                JSONObject jsonObject = new JSONObject(result);
                // The server's counters replace the local ones, so the next pull-up asks for the
                // server's CurrentPage + 1.
                mTotalPage = jsonObject.getInt("TotalPage");
                mCurrentPage = jsonObject.getInt("CurrentPage");
                // A missing or JSON-null Rows value counts as no rows.
                if (!jsonObject.isNull("Rows")) {
                    JSONArray JsonRows = jsonObject.getJSONArray("Rows");
                    for (int i = 0; i < JsonRows.length(); i++) {
                        JSONObject object = (JSONObject) JsonRows.get(i);
                        ZczxPrivateData info =  ZczxPrivateData.fromJsonObject(object);
                        if (info != null){
                            newdata.add(info);
                        }
                    }
                }
                // An empty page leaves mList unchanged, even for page 1, and only shows a toast.
                if (newdata.isEmpty() ){
                    showToast("没有更多数据了");
                } else {
                    // Page 1 replaces the list so a pull-down drops old rows; later pages append
                    // in order.
                    if (mCurrentPage == 1) {
                        mList = newdata;
                    }else {
                        mList.addAll(newdata);
                    }
                }
                notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
                // A response of "-1" that fails to parse shows the login-expired message; any
                // other failure shows a generic error.
                if (result!= null && result.equals("-1")) {
                    showToast("登陆信息失效,请重新登陆!");
                } else {
                    showToast("获取数据失败!");
                }
            }
        }
    }
    public void showToast(String info){
        // Uses the application context, so the toast is not tied to the activity's lifetime.
        MyToast.showCenterToast(mActivity.getApplicationContext(), info, Toast.LENGTH_SHORT);
    }
}
