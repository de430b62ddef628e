/*
 * Builds the home screen: a pull-to-refresh scroll view holding an auto-scrolling image pager,
 * single-row grids of schools and coaches, a policy list and a set of buttons. On creation it
 * first shows the copy of the home data cached by DBHelper, if there is one. GetAppHomeInfoTask
 * then fetches fresh JSON through NetHelper, saves it back to that cache and passes the parsed
 * AppHomeInfo to setHomeInfoData, which rebuilds each section. One button opens an exam page only
 * once the private file "isChecked" holds "1". Until then it shows a popup that calls
 * NetHelper.GetCode and NetHelper.CheckCode, and those calls write "myPhone" and "isChecked". The
 * fields phoneNum, dateStr and code carry the popup's input to its background tasks.
 */
package com.zenronor.qyjp.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Toast;

import com.autoscrollview.widget.AutoScrollViewPager;
import com.autoscrollview.widget.indicator.CirclePageIndicator;
import com.zenronor.qyjp.R;
import com.zenronor.qyjp.coach.CoachPrivateData;
import com.zenronor.qyjp.colligate.PolicyActivity;
import com.zenronor.qyjp.colligate.SearchActivity;
import com.zenronor.qyjp.main.DBHelper;
import com.zenronor.qyjp.main.MainActivity;
import com.zenronor.qyjp.main.NetHelper;
import com.zenronor.qyjp.main.SchoolPrivateData;
import com.zenronor.qyjp.main.ZczxPrivateData;
import com.zenronor.qyjp.web.MyWebViewActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener{

    private DBHelper mDatabaseHelper;
    private MainActivity mMainActivity;
    private View mView;
    private PullToRefreshScrollView mScrollView;
    private AutoScrollViewPager viewPager;
    private CirclePageIndicator indicator;
    private HomeFragment mFragment;

    /**
     * Both stay empty until setHomeInfoData copies them from AppHomeInfo, and while empty the
     * matching buttons do nothing.
     */
    private String mJklcUrl = "";
    private String mJktjUrl = "";

    /**
     * The text read from "myPhone" is appended directly as the query value.
     */
    private String url_kaoshi = "http://exam.example/tojgsc.html?IdCard=";
    /**
     * Shared between the popup's listeners and the background tasks. It is set on the UI thread
     * before each task that reads it is started.
     */
    private String phoneNum;
    /**
     * The uppercase MD5 hex of the current date in yyyyMMdd form. It is computed when the get-code
     * button is pressed and read by GetCodeTask.
     */
    private String dateStr;
    private String code;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so a re-attached fragment reuses
        // the already filled layout instead of inflating and loading again.
        if(mView != null){
            return mView;
        }
        mMainActivity = (MainActivity) getActivity();
        mFragment = this;
        mView = inflater.inflate(R.layout.home_fragment,container,false);
        mDatabaseHelper = new DBHelper(mMainActivity);

        mScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_to_refreshScollView);
        mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Pulling down starts a full fetch, and that task's onPostExecute ends the refresh
        // animation.
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                new GetAppHomeInfoTask().execute("");
            }
        });

        viewPager = (AutoScrollViewPager) findViewById(R.id.view_pager);
        indicator = (CirclePageIndicator)findViewById(R.id.indicator);

        findViewById(R.id.btn_signup).setOnClickListener(this);
        findViewById(R.id.btn_teststep).setOnClickListener(this);
        findViewById(R.id.btn_condition).setOnClickListener(this);
        findViewById(R.id.btn_raiders).setOnClickListener(this);
        findViewById(R.id.btn_more_school).setOnClickListener(this);
        findViewById(R.id.btn_more_coach).setOnClickListener(this);
        findViewById(R.id.btn_more_policy).setOnClickListener(this);
        findViewById(R.id.qr_imageBtn).setOnClickListener(this);

        // The "refresh" extra only matters when a cache exists. With a cache and refresh=true,
        // only the no-op "OnlyGetMsg" task runs. With a cache and refresh=false, a full fetch runs
        // as well. With no cache, needRefresh is forced to false, so a full fetch always starts.
        boolean needRefresh = mMainActivity.getIntent().getBooleanExtra("refresh", false);
        AppHomeInfo appHomeInfo = mDatabaseHelper.getTempAppHomeInfo();
        if(appHomeInfo != null){
            setHomeInfoData(appHomeInfo);
            // The "OnlyGetMsg" task makes no network call; its onPostExecute only ends the
            // pull-to-refresh state.
            new GetAppHomeInfoTask().execute("OnlyGetMsg");//临时缓存先显示，后台不通知
        }else{// 无临时缓存可显示，只能进度条等待加载
            needRefresh = false;
        }

        if(!needRefresh){
            new GetAppHomeInfoTask().execute("");
        }

        return mView;
    }

    /**
     * Looks ids up inside mView, so it works only after onCreateView has inflated the view.
     */
    public final View findViewById(int id){
        return mView.findViewById(id);
    }

    /**
     * Installs a new adapter on every call and binds the indicator to it. Slides advance every
     * 5000 ms, and setCycle(true) wraps from the last slide back to the first. Starting and
     * stopping auto-scroll is left to onResume and onPause.
     */
    private void startCycleImageLoader(List<HomeImageData> imageInfos){
        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(mMainActivity.getApplicationContext(),
                mMainActivity, imageInfos);
        viewPager.setAdapter(imagePagerAdapter);
        indicator.setViewPager(viewPager);
        indicator.setRadius(10);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        indicator.setStrokeWidth(8);
        indicator.setSnap(true);

        viewPager.setInterval(5000);
        viewPager.setSlideBorderMode(0);
        viewPager.setCycle(true);
        viewPager.setBorderAnimation(true);
    }

    /**
     * Lays the grid out as one row: one column per item and an explicit pixel width, so the
     * content scrolls sideways instead of wrapping. Example: 3 schools at density 2.0 give
     * allWidth (100+4)*3 = 312 dp, a grid 624 px wide and 200 px columns.
     */
    private void setPushSchoolGridView(List<SchoolPrivateData> schoolInfos){
        int count = schoolInfos.size(); //获取资源图片个数
        int imageWidth = 100; //每个图片宽度
        int allWidth = (imageWidth + 4) * count;//这里需要根据实际等宽的图片多少来算
        DisplayMetrics dm = new DisplayMetrics();
        mMainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int gridviewWidth = (int) (allWidth * density);
        int itemWidth = (int) (imageWidth * density);
        SchoolGridViewAdapter adapter = new SchoolGridViewAdapter(mMainActivity,
                schoolInfos);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        GridView gridview = (GridView)findViewById(R.id.push_school_grid);
        gridview.setLayoutParams(params);
        gridview.setColumnWidth(itemWidth);

        gridview.setHorizontalSpacing(5);
        gridview.setStretchMode(GridView.NO_STRETCH);
        gridview.setNumColumns(count);
        gridview.setAdapter(adapter);
    }

    /**
     * Same layout as the school grid.
     */
    private void setPushCoachGridView(List<CoachPrivateData> coachInfos){
        int count = coachInfos.size(); //获取资源图片个数
        int imageWidth = 100; //每个图片宽度
        // Example: 5 coaches at density 1.5 give (104*5)*1.5 = 780 px of grid width and 150 px
        // columns.
        int allWidth = (imageWidth + 4) * count;//这里需要根据实际等宽的图片多少来算
        DisplayMetrics dm = new DisplayMetrics();
        mMainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int gridviewWidth = (int) (allWidth * density);
        int itemWidth = (int) (imageWidth * density);
        CoachGridViewAdapter adapter = new CoachGridViewAdapter(mMainActivity,
                coachInfos);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        GridView gridview = (GridView)findViewById(R.id.push_coach_grid);
        gridview.setLayoutParams(params);
        gridview.setColumnWidth(itemWidth);

        gridview.setHorizontalSpacing(5);
        gridview.setStretchMode(GridView.NO_STRETCH);
        gridview.setNumColumns(count);
        gridview.setAdapter(adapter);
    }
    /**
     * Builds a new adapter on each call, handing it the ListView, a GetInfoList request path and
     * the rows already parsed from the home data.
     */
    private void setPushPolicyListView(List<ZczxPrivateData> infoList){
        ListView listview = (ListView)findViewById(R.id.push_policy_list);
        GetInfoListDataAdapter adapter = new GetInfoListDataAdapter(mMainActivity,
                listview,
                "/PuWebHttp.aspx?Cmd=GetInfoList&InfoType=1", infoList);
        adapter.setShowInfoFrom(false);
        listview.setAdapter(adapter);
    }
    /**
     * Auto-scroll stops while the fragment is paused and restarts in onResume. viewPager is
     * assigned in onCreateView, which runs before either callback.
     */
    @Override
    public void onPause(){
        super.onPause();
        viewPager.stopAutoScroll();
    }
    @Override
    public void onResume(){
        super.onResume();
        viewPager.startAutoScroll();
    }

    /**
     * Takes one mode argument. "OnlyGetMsg" skips the network call; any other string fetches the
     * home JSON from NetHelper off the UI thread. mOnlyGetMsg is written in doInBackground and
     * read in onPostExecute, which AsyncTask runs afterwards.
     */
    public class GetAppHomeInfoTask extends AsyncTask<String,Integer,String>{

        boolean mOnlyGetMsg = false;

        @Override
        protected String doInBackground(String... params) {
            String result = "";

            // params[0] must be present, and every caller here passes exactly one string.
            mOnlyGetMsg = params[0].equals("OnlyGetMsg");
            if(!mOnlyGetMsg){
                result = NetHelper.getAppHomeData();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The pull animation ends on every run, including the no-op one.
            mScrollView.onRefreshComplete();
            if(!mOnlyGetMsg){
                if(result != null && !result.isEmpty()){
                    // Only JSON that parses into an AppHomeInfo is cached and shown. An empty or
                    // unparsable response leaves both the displayed content and the cache as they
                    // were.
                    AppHomeInfo appHomeInfo = AppHomeInfo.fromJsonString(result);
                    if(appHomeInfo != null){
                        mDatabaseHelper.saveTempAppHomeInfo(result);
                        setHomeInfoData(appHomeInfo);
                    }
                }
            }
        }
    }

    /**
     * Reads the private file "isChecked" line by line and joins the lines without separators. If
     * the file cannot be opened or read, the IOException is printed and whatever was read so far
     * is returned; a missing file gives an empty string, which onClick treats as not checked.
     */
    public String load()
    {
        BufferedReader in = null;
        StringBuilder sb = new StringBuilder();
        try
        {
            FileInputStream fis = getActivity().openFileInput("isChecked");
            in = new BufferedReader(new InputStreamReader(fis));
            String templine;
            while ((templine = in.readLine()) != null)
                sb.append(templine);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Reads "myPhone", the file GetCodeTask writes, the same way load reads "isChecked". It
     * returns an empty string when the file is absent.
     */
    public String loadPhone()
    {
        BufferedReader in = null;
        StringBuilder sb = new StringBuilder();
        try
        {
            FileInputStream fis = getActivity().openFileInput("myPhone");
            in = new BufferedReader(new InputStreamReader(fis));
            String templine;
            while ((templine = in.readLine()) != null)
                sb.append(templine);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_signup://报名

                Intent myapply = new Intent(mMainActivity, SearchActivity.class);
                myapply.putExtra("url", "asd");
                // Started through the fragment, so Android routes the result to this fragment's
                // onActivityResult; the "more" buttons below start their activities through
                // MainActivity instead.
                startActivityForResult(myapply, 0);

                break;
            case R.id.btn_teststep:

                // Does nothing until home data has supplied the URL.
                if(!mJklcUrl.isEmpty()){
                    MainActivity.startWebView(mMainActivity, MyWebViewActivity.class, mJklcUrl);
                }

                break;
            case R.id.btn_condition:

                if(!mJktjUrl.isEmpty()){
                    MainActivity.startWebView(mMainActivity, MyWebViewActivity.class, mJktjUrl);
                }

                break;
            case R.id.btn_raiders: //攻略

                // Only the exact content "1" counts as checked. In that case the text from
                // "myPhone" is appended to url_kaoshi and opened with ACTION_VIEW; otherwise the
                // popup is shown.
                String result = load();
                if(result!=null&&result.equals("1")){
                    phoneNum = loadPhone();
                    Uri uri = Uri.parse(url_kaoshi+phoneNum);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }else{
                    showPopupwindow();
                }

                break;
            case R.id.btn_more_school:
                Intent searchIntent_school = new Intent(mMainActivity,SearchActivity.class);
                // SearchActivity receives key value 0 here and 1 for the coach button below.
                searchIntent_school.putExtra(SearchActivity.SEACHACTIVITY_KEY, 0);
                mMainActivity.startActivityForResult(searchIntent_school,0);
                break;
            case R.id.btn_more_coach:
                Intent searchIntent_coach = new Intent(mMainActivity,SearchActivity.class);
                searchIntent_coach.putExtra(SearchActivity.SEACHACTIVITY_KEY, 1);
                mMainActivity.startActivityForResult(searchIntent_coach,0);
                break;
            case R.id.btn_more_policy:
                Intent searchIntent_policy = new Intent(mMainActivity,PolicyActivity.class);
                mMainActivity.startActivityForResult(searchIntent_policy,0);
                break;
            case R.id.qr_imageBtn: // 扫码签到: MainActivity receives the scan
                new IntentIntegrator(mMainActivity).initiateScan();
                break;
        }
    }

    /**
     * Inflates the popup and wires its two buttons to background work through the shared fields.
     * Get-code stores the entered text and the hashed date, then starts GetCodeTask. Login stores
     * the code, then runs a task that calls NetHelper.CheckCode; on a result of 1 it writes "1" to
     * "isChecked" and opens the exam page.
     */
    private void showPopupwindow() {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_popupwindow_login, null);
        final PopupWindow popupWindow = new PopupWindow(view,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        final EditText etNum = (EditText) view.findViewById(R.id.phone);
        final EditText etCode = (EditText) view.findViewById(R.id.code);
        final Button getCode = (Button) view.findViewById(R.id.getCode);
        Button btn_login = (Button) view.findViewById(R.id.btn_login);

        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNum = etNum.getText().toString();

                // The 8-digit yyyyMMdd string is hashed to 32 hex characters and uppercased with
                // the device's configured locale.
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
                dateStr = sDateFormat.format(new Date());
                dateStr = stringToMD5(dateStr).
                        toUpperCase(getResources().getConfiguration().locale);

                // A 60 s countdown ticking every second keeps the button unclickable and shows
                // millisUntilFinished/1000 as the seconds left. It starts whatever GetCodeTask
                // later returns.
                new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        getCode.setClickable(false);
                        getCode.setText("已发送(" + millisUntilFinished / 1000 + ")");
                    }
                    @Override
                    public void onFinish() {
                        getCode.setClickable(true);
                        getCode.setText("重新获取验证码");
                    }
                }.start();

                // Started only after phoneNum and dateStr are set, because the task reads those
                // fields.
                new GetCodeTask().execute();
            }
        });


        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the code is read here. phoneNum keeps the value from the last get-code
                // press and is not re-read from etNum.
                code = etCode.getText().toString();

                new AsyncTask<String, String, String>() {
                    @Override
                    protected String doInBackground(String... strings) {

                        // The check runs on the task's background thread, so every UI action below
                        // is posted with runOnUiThread.
                        if(NetHelper.CheckCode(code, phoneNum) == 1)
                        {
                            BufferedWriter bw = null;
                            try {
                                FileOutputStream fos = getActivity().openFileOutput(
                                        "isChecked", Context.MODE_PRIVATE);
                                bw = new BufferedWriter(
                                        new OutputStreamWriter(fos));

                                // MODE_PRIVATE replaces any earlier content with "1", the exact
                                // value that the load() check in onClick compares against.
                                bw.write("1");
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    bw.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            Uri uri = Uri.parse(url_kaoshi+phoneNum);
                            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // startActivity and dismiss both touch the UI, so they are posted to
                            // the main thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(intent);
                                    popupWindow.dismiss();
                                }
                            });
                        }
                        else
                        {
                            // Toasts must be created on the UI thread
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "验证错误！",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        return null;
                    }
                }.execute();
            }
        });

        popupWindow.setOutsideTouchable(false);
        // A focusable popup lets its EditTexts take keyboard input. It is shown centred on the
        // decor view and shifted 50 px up.
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(getActivity().getWindow()
                        .getDecorView(), Gravity.CENTER, 0,
                -50);

    }

    /**
     * Calls NetHelper.GetCode with the shared dateStr and phoneNum. On a result of 1 it stores
     * phoneNum in "myPhone", replacing earlier content, so loadPhone can build the exam URL later;
     * otherwise it posts an error toast to the UI thread.
     */
    public class GetCodeTask extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... strings) {

            if(NetHelper.GetCode(dateStr, phoneNum) == 1)
            {
                BufferedWriter bw = null;
                try {
                    FileOutputStream fos = getActivity().openFileOutput(
                            "myPhone", Context.MODE_PRIVATE);
                    bw = new BufferedWriter(
                            new OutputStreamWriter(fos));

                    bw.write(phoneNum);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        bw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                // Toasts must be created on the UI thread
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "验证码错误！",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }
    }

    //32位MD5加密
    public static String stringToMD5(String plainText) {
        // Returns the lowercase hex MD5 of the UTF-8 bytes, or null if MD5 or UTF-8 is
        // unavailable.
        byte[] secretBytes = null;
        try {
            secretBytes = MessageDigest.getInstance("MD5").digest(
                    plainText.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        StringBuilder md5code = new StringBuilder(2 * secretBytes.length);
        for (byte b : secretBytes) {
            // 0xff & b maps a signed byte into 0..255; for example -1 becomes 255, which gives
            // "ff". Values below 0x10 get a leading "0", so 0x0A gives "0a". Every byte therefore
            // yields two characters, 32 in total.
            if ((0xff & b) < 0x10) { // 如果是一位的话，补0
                md5code.append("0");
            }
            md5code.append(Integer.toHexString(0xff & b));
        }
        return md5code.toString();
    }
    
    /**
     * Does nothing on null. The two URLs are copied as given, and each section is rebuilt only
     * when its row list is non-null, so a missing list leaves that section's earlier content in
     * place.
     */
    public void setHomeInfoData(AppHomeInfo appHomeInfo){
        if(appHomeInfo != null){

            mJklcUrl = appHomeInfo.mJklcUrl;
            mJktjUrl = appHomeInfo.mJktjUrl;

            if(appHomeInfo.mImgInfoRows != null){
                startCycleImageLoader(appHomeInfo.mImgInfoRows);
            }
            if(appHomeInfo.mSchoolRows != null){
                setPushSchoolGridView(appHomeInfo.mSchoolRows);
            }
            if(appHomeInfo.mCoachRows != null){
                setPushCoachGridView(appHomeInfo.mCoachRows);
            }
            if(appHomeInfo.mZczxInfoRows != null){
                setPushPolicyListView(appHomeInfo.mZczxInfoRows);
            }
        }
    }
}
