package com.zenronor.qyjp.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronor.qyjp.AfterLoginPublic.XNXCheckBookingActivity;
import com.zenronor.qyjp.AfterLoginPublic.XNXConversationListActivity;
import com.zenronor.qyjp.Model.Mine.Public.XNXChatMemberModel;
import com.zenronor.qyjp.NetManager.XNXGetMembersNetManager;
import com.zenronor.qyjp.R;
import com.zenronor.qyjp.Utils.XNXChatUtils;
import com.zenronor.qyjp.Utils.XNXUserInfo;
import com.zenronor.qyjp.Utils.XNXUserProfileEntity;
import com.zenronor.qyjp.coach.CoachFragment;
import com.zenronor.qyjp.coach.CoachPrivateData;
import com.zenronor.qyjp.coach.XNXCoachScheduleActivity;
import com.zenronor.qyjp.colligate.PhotoActivity;
import com.zenronor.qyjp.feedback.FeedbackAcitivity;
import com.zenronor.qyjp.help.CircleBitmapDisplayer;
import com.zenronor.qyjp.help.HelpActivity;
import com.zenronor.qyjp.login.LoginActivity;
import com.zenronor.qyjp.login.LoginResult;
import com.zenronor.qyjp.main.DBHelper;
import com.zenronor.qyjp.main.MyToast;
import com.zenronor.qyjp.main.NetHelper;
import com.zenronor.qyjp.main.QyjpApplication;
import com.zenronor.qyjp.main.SchoolPrivateData;
import com.zenronor.qyjp.school.SchoolFragment;
import com.zenronor.qyjp.student.StudentFragment;
import com.zenronor.qyjp.student.StudentPrivateData;
import com.zenronor.qyjp.student.XNXListForCoachToMakeBookingActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment implements View.OnClickListener {
    public QyjpApplication mApp = null;
    private boolean isLoginSuccess = false; //标识是否登录成功
    public static final String PERSONALACTIVITY_KEY="com.zenronor.qyjp.mine.logindata.Key";
    public static final int LOGIN_RESULT_CODE = 101;
    public static final int PWD_RESULT_CODE = 101;
    public static final int FEEDBACK_RESULT_CODE = 101;

    private static final int LOGIN_REQUEST_CODE = 1;
    private static final int PWD_REQUEST_CODE = 2;
    private static final int FEEDBACK_REQUEST_CODE = 3;
    private static final int BOOKINGLIST_REQUEST_CODE = 4;

    private Activity mActivity = null;
    private View mView = null;
    private PullToRefreshListView mListView = null;
    private MineListAdapter mListAdapter = null;
    private ProgressBar mProgressBar;
    private Button mLogoutButton = null;

    List<MineItemData> mStudentList = null;
    List<MineItemData> mCoachList = null;
    List<MineItemData> mSchoolList = null;
    List<MineItemData> mDefaultList = null;
    List<MineItemData> mList = null;

    private String schoolUserName; //驾校客服的用户名

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mView != null)
            return mView;

        mActivity = getActivity();
        mView = inflater.inflate(R.layout.mine_fragment, container, false);
        mLogoutButton = (Button) findViewById(R.id.btn_logout);
        mProgressBar = (ProgressBar) findViewById(R.id.loading);
        mListView = (PullToRefreshListView) findViewById(R.id.mine_list);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                LoginResult lr = (LoginResult)mListView.getTag();
                if(lr!=null)
                {
                    if(lr.mUserType == LoginResult.STUDENT)
                        new GetStudentDataTask(lr).execute("");
                    else if(lr.mUserType == LoginResult.COACH)
                        new GetCoachDataTask(lr).execute("");
                    else if(lr.mUserType == LoginResult.SCHOOL)
                        new GetSchoolDataTask(lr).execute("");
                    else
                        setShowDefault();
                }

                mListView.onRefreshComplete();
            }
        });

        findViewById(R.id.btn_login_img).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);

        DBHelper db=new DBHelper(getContext());
        Object o=db.getTempUserInfo();
        if(o instanceof StudentPrivateData) {
            System.out.println("走了学生");
            StudentPrivateData student = (StudentPrivateData)o;
            setShowStudent(student);

            new GetStudentDataTask(new LoginResult(LoginResult.STUDENT, student.mUserId)).execute("");
        }
        else if(o instanceof CoachPrivateData) {
            CoachPrivateData coach = (CoachPrivateData)o;
            System.out.println("走了老师");
            setShowCoach(coach);

            new GetCoachDataTask(new LoginResult(LoginResult.COACH, coach.mUserId)).execute("");
        }
        else if(o instanceof SchoolPrivateData)
        {
            System.out.println("走了学校");
            SchoolPrivateData school = (SchoolPrivateData)o;
            setShowSchool(school);
            new GetSchoolDataTask(new LoginResult(LoginResult.SCHOOL, school.mUserId, school.mSchoolId)).execute("");
        }
        else {
            setShowDefault();
            System.out.println("走了其他");
        }


        return mView;
    }
    @Override
    public void onResume() {
        super.onResume();
        if(mListAdapter!=null){
            // 显示下未读信息
            updateEmMsgCount();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDestroy() {
        // 注销消息监听
        super.onDestroy();
        if (emMessageListener != null) {
            EMClient.getInstance().chatManager().removeMessageListener(emMessageListener);
        }
    }

    public final View findViewById(int id){
        return mView.findViewById(id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LOGIN_REQUEST_CODE:
                switch (resultCode) {
                    case LOGIN_RESULT_CODE:
                        LoginResult lr = data.getParcelableExtra("login");
                        if(lr.mUserType == LoginResult.STUDENT) {
                            new GetStudentDataTask(lr).execute("");
                            System.out.println("新登录后学生");
                        }
                        else if(lr.mUserType == LoginResult.COACH)
                            new GetCoachDataTask(lr).execute("");
                        else if(lr.mUserType == LoginResult.SCHOOL)
                            new GetSchoolDataTask(lr).execute("");
                        else
                            setShowDefault();
                        break;
                    default:
                }
                break;
            case PWD_REQUEST_CODE:
                break;
            case FEEDBACK_REQUEST_CODE:
                switch (resultCode) {
                    case FEEDBACK_RESULT_CODE:
                        LoginResult lr = (LoginResult)mListView.getTag();
                        if(lr != null) {
                            if(lr.mUserType == LoginResult.STUDENT) {
                                new GetStudentDataTask(lr).execute("");
                            }
                            else if(lr.mUserType == LoginResult.COACH)
                                new GetCoachDataTask(lr).execute("");
                            else if(lr.mUserType == LoginResult.SCHOOL)
                                new GetSchoolDataTask(lr).execute("");
                            else
                                setShowDefault();
                        }
                        break;
                    default:
                }
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent i=null;
        switch (v.getId()) {
            case R.id.btn_login_img:
            case R.id.btn_login:
                i = new Intent(mActivity,LoginActivity.class);
                startActivityForResult(i, LOGIN_REQUEST_CODE);
                break;
            case R.id.btn_logout:
                new AlertDialog.Builder(getContext())
                        .setTitle("询问")
                        .setMessage("确定需要退出登录？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                clearLogin();

                            }
                        })
                        .setNegativeButton("取消",null).show();
                break;
            default:
                break;
        }
    }

    private abstract class GetPrivateDataTask extends AsyncTask<String,Integer,String> {

    }
    private class GetStudentDataTask extends GetPrivateDataTask {
        private LoginResult mLoginData = null;
        public GetStudentDataTask(LoginResult logindata)
        {
            super();
            mLoginData = logindata;
        }
        private StudentPrivateData student;
        @Override
        protected String doInBackground(String... params) {
            String rawData = NetHelper.getStudentInfo(mLoginData.mUserId, mLoginData.mUserId);
            mRawData = rawData;

            if(rawData != null && !rawData.isEmpty()) {
                student = StudentPrivateData.fromJsonString(rawData);
                if(student != null)
                {
                    student.mUserId = mLoginData.mUserId;
                    student.mReadStateCount = NetHelper.getFeedbackUnreadCount(student.mUserId);
                    rawData = "";
                }
            }
            else
                rawData = "获取学员信息失败!";

            return rawData;
        }
        private String mRawData = "";
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProgressBar.setVisibility(View.GONE);
            mListView.onRefreshComplete();

            //保存最新的login_data
            if(student != null) {
                DBHelper db=new DBHelper(getContext());
                db.saveTempUserInfo(LoginResult.STUDENT, student.mUserId, mRawData);
                setShowStudent(student);

                //获取或更新头像和昵称
                XNXUserProfileEntity.saveUserProfile(mActivity,
                        student.mIdCardNo,student.mStuName,student.mStuImage);
                // 注册并登录环信, off the UI thread: creating the account is a network call
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        registerAndLoginForHuanXin(student);
                    }
                }).start();
            } else if(result!=null&&result.equals("-1")){
                clearLogin();
                setShowDefault();
                //重新登陆
                Intent i = new Intent(mActivity, LoginActivity.class);
                i.putExtra("type", LoginResult.STUDENT);
                startActivityForResult(i, LOGIN_REQUEST_CODE);
            }else{
                showToast("获取学员信息失败!");
            }
        }

    }
    private class GetCoachDataTask extends GetPrivateDataTask {
        private LoginResult mLoginData = null;
        public GetCoachDataTask(LoginResult logindata)
        {
            super();
            mLoginData = logindata;
        }

        private CoachPrivateData coach;
        private String mRawData = "";
        @Override
        protected String doInBackground(String... params) {
            String rawData = NetHelper.getCoachInfo(mLoginData.mUserId, mLoginData.mUserId);
            mRawData = rawData;
            if(rawData != null  && !rawData.isEmpty()) {
                coach = CoachPrivateData.fromJsonString(rawData);
                if(coach != null) {
                    coach.mUserId = mLoginData.mUserId;
                    coach.mReadStateCount = NetHelper.getFeedbackUnreadCount(coach.mUserId);
                    rawData = "";
                }
            }
            else
                rawData = "获取学员信息失败!";

            return rawData;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProgressBar.setVisibility(View.GONE);
            mListView.onRefreshComplete();

            if(coach != null) {
                //保存最新的login_data
                DBHelper db=new DBHelper(getContext());
                db.saveTempUserInfo(LoginResult.COACH, coach.mUserId, mRawData);

                setShowCoach(coach);

                XNXUserProfileEntity.saveUserProfile(mActivity,
                        coach.mIdCardNo,coach.mCoachName,coach.mCoachImage);
                // 注册并登录环信, off the UI thread: creating the account is a network call
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        registerAndLoginForHuanXin(coach);
                    }
                }).start();
            }
            else if(result!=null&&result.equals("-1")){
                clearLogin();
                setShowDefault();
                //重新登陆
                Intent i = new Intent(mActivity, LoginActivity.class);
                i.putExtra("type", LoginResult.COACH);
                startActivityForResult(i, LOGIN_REQUEST_CODE);
            }
            else {
                showToast("获取教练信息失败!");
            }
        }

    }
    private class GetSchoolDataTask extends GetPrivateDataTask {
        private LoginResult mLoginData = null;

        public GetSchoolDataTask(LoginResult logindata)
        {
            super();
            mLoginData = logindata;
        }

        private SchoolPrivateData school;
        private String mRawData = "";
        @Override
        protected String doInBackground(String... params) {

            String rawData = NetHelper.getSchoolInfo(mLoginData.mSchoolId);
            mRawData = rawData;
            if(rawData != null && !rawData.isEmpty()) {
                school = SchoolPrivateData.fromJsonString(rawData);
                if(school != null) {
                    school.mUserId = mLoginData.mUserId;
                    school.mReadStateCount = NetHelper.getFeedbackUnreadCount(school.mUserId);
                    rawData = "";
                }
            }
            else
                rawData = "获取学员信息失败!";
            return rawData;
        }


        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            mProgressBar.setVisibility(View.GONE);
            mListView.onRefreshComplete();

            //保存最新的login_data
            if(school != null) {
                school.mUserId = mLoginData.mUserId;
                setShowSchool(school);
                getCustomerName(school);//获取驾校的客服信息
                try {
                    JSONObject json = new JSONObject(mRawData);
                    json.put("InfoContent", "");
                    mRawData = json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(mRawData != null)
                    new DBHelper(getContext()).saveTempUserInfo(LoginResult.SCHOOL, school.mUserId, mRawData);
            }
            else if(result!=null&&result.equals("-1")){
                clearLogin();
                setShowDefault();
                //重新登陆
                Intent i = new Intent(mActivity, LoginActivity.class);
                i.putExtra("type", LoginResult.SCHOOL);
                startActivityForResult(i, LOGIN_REQUEST_CODE);
            }
            else {
                showToast("获取驾校信息失败!");
            }
        }

    }


    private void setShowDefault() {
        findViewById(R.id.btn_login_img).setOnClickListener(this);
        findViewById(R.id.btn_login).setVisibility(View.VISIBLE);
        findViewById(R.id.edit_login_name).setVisibility(View.INVISIBLE);


        ImageView imge = (ImageView) findViewById(R.id.btn_login_img);

        ImageLoader.getInstance().cancelDisplayTask(imge);
        imge.setImageResource(R.color.transparent);

        if(mDefaultList == null) {
            mDefaultList = new ArrayList<>();
            mDefaultList.add(new MineItemData(mActivity, R.drawable.ico_xitongbangzhu, "系统帮助", 0,  new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, HelpActivity.class);
                    startActivityForResult(intent, 0);
                }

            }));
            mDefaultList.add(new MineItemData(mActivity, R.drawable.ico_guanyuwomen, "关于我们", 0, new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, AboutActivity.class);
                    startActivityForResult(intent, 0);
                }

            }));
        }

        if(mList != mDefaultList) {
            mListAdapter = new MineListAdapter(mActivity, mDefaultList);
            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
            mListView.setAdapter(mListAdapter);
            mLogoutButton.setVisibility(View.INVISIBLE);
            mList = mDefaultList;
        }
        else {
            mListAdapter.notifyDataSetChanged();
        }

    }

    private void setShowStudent(final StudentPrivateData student)
    {
        getFriendsData();//从网络获取头像数据并保存
        getCustomersServiceData();//获取客服的头像数据并保存

        findViewById(R.id.btn_login).setVisibility(View.INVISIBLE);
        findViewById(R.id.edit_login_name).setVisibility(View.VISIBLE);

        ((TextView)findViewById(R.id.edit_login_name)).setText(student.mStuName);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
        ImageView imge = (ImageView) findViewById(R.id.btn_login_img);
        ImageLoader.getInstance().displayImage(student.mStuImage, imge, options);
        imge.setTag(student.mStuImage);
        imge.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String urlImg=(String)v.getTag();
                if(urlImg==null||urlImg.isEmpty()){
                    return;
                }
                Intent intent = new Intent(mActivity, PhotoActivity.class);
                intent.putExtra("photo",urlImg);
                startActivityForResult(intent,0);
            }
        });
        mStudentList = new ArrayList<>();
        mStudentList.add(new MineItemData(mActivity, R.drawable.ico_jibenxinxi, "我的基本信息", 0, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, StudentFragment.class);
                intent.putExtra(PERSONALACTIVITY_KEY, student);
                intent.putExtra(StudentFragment.INIT_KEY, "base");
                intent.putExtra("isStu", true);
                startActivityForResult(intent, 0);
            }
        }));
        mStudentList.add(new MineItemData(mActivity, R.drawable.ico_xueshichaxun, "我的学时查询", 0, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Toast.makeText(mActivity,"该功能尚未开放,敬请期待",Toast.LENGTH_SHORT).show();

            }
        }));
        mStudentList.add(new MineItemData(mActivity, R.drawable.ico_xuexijindu, "学员学习进度", 0, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, StudentFragment.class);
                intent.putExtra(PERSONALACTIVITY_KEY, student);
                intent.putExtra(StudentFragment.INIT_KEY, "prog");
                intent.putExtra("isStu", true);
                startActivityForResult(intent, 0);
            }
        }));
        mStudentList.add(new MineItemData(mActivity, R.drawable.ico_yuyuexueche, "预约学车", 0, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, XNXListForCoachToMakeBookingActivity.class);
                startActivityForResult(intent, BOOKINGLIST_REQUEST_CODE);
            }
        }));
        mStudentList.add(new MineItemData(mActivity, R.drawable.ico_yuechechaxun, "约车查询", 0, new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, XNXCheckBookingActivity.class);
                startActivityForResult(intent, 0);
            }
        }));
        mStudentList.add(new MineItemData(mActivity, R.drawable.ico_jiaolianqingk, "我的教练/客服", 0, new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(isLoginSuccess) {
                    Intent intent = new Intent(mActivity, XNXConversationListActivity.class);
                    startActivity(intent);
                }
                else{
                    MyToast.showToastShort(mActivity,"登陆好友系统中,若长时间出现此提示,请正确登出账号后重试");
                }


            }
        }));

        mStudentList.add(new MineItemData(mActivity, R.drawable.ico_xiugaimima, "修改密码", 0, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, PasswordAcitivity.class);
                intent.putExtra(PasswordAcitivity.URLCMD, "/PuWebHttp.aspx?Cmd=StudentChangePwd");
                intent.putExtra(PasswordAcitivity.USERID, student.mUserId);
                startActivityForResult(intent, PWD_REQUEST_CODE);
            }
        }));
        mStudentList.add(new MineItemData(mActivity, 0, "分割线", 0, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        }));
        mStudentList.add(new MineItemData(mActivity, R.drawable.ico_xitongbangzhu, "系统帮助", 0,  new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, HelpActivity.class);
                startActivityForResult(intent, 0);
            }

        }));

        mStudentList.add(new MineItemData(mActivity, R.drawable.ico_jibenxinxi, "投诉建议", student.mReadStateCount, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, FeedbackAcitivity.class);
                intent.putExtra(FeedbackAcitivity.USERID, student.mUserId);
                startActivityForResult(intent, FEEDBACK_REQUEST_CODE);
            }
        }));
        mStudentList.add(new MineItemData(mActivity, R.drawable.ico_guanyuwomen, "关于我们", 0, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, AboutActivity.class);
                startActivityForResult(intent, 0);
            }
        }));
        mStudentList.add(new MineItemData(mActivity, R.drawable.ico_tuichudenglu, "退出登录", 0, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                 new  AlertDialog.Builder(getContext())
                        .setTitle("询问")
                        .setMessage("确定需要退出登录？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearLogin();
                            }
                        })
                        .setNegativeButton("取消",null).show();


            }
        }));

        for (int i = 0; i < mStudentList.size(); i++) {
            if (mStudentList.get(i).mText.equals("投诉建议")) {
                mStudentList.get(i).mBadgeNo = student.mReadStateCount;
            }
            if (mStudentList.get(i).mText.equals("我的教练/客服")) {
                mStudentList.get(i).mBadgeNo = XNXChatUtils.getAllMsgUnreadCount();
            }
        }
        if(mList != mStudentList) {
            mListAdapter = new MineListAdapter(mActivity, mStudentList);
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mListView.setAdapter(mListAdapter);
            mListView.setTag(new LoginResult(LoginResult.STUDENT, student.mUserId));
            mLogoutButton.setVisibility(View.VISIBLE);
            mList = mStudentList;
        }
        else {
            mListAdapter.notifyDataSetChanged();
        }
    }

    private void setShowCoach(final CoachPrivateData coach) {
        if(coach == null)
            return;

        getFriendsData();//头像保存
        getCustomersServiceData();//客服头像

        findViewById(R.id.btn_login).setVisibility(View.INVISIBLE);
        findViewById(R.id.edit_login_name).setVisibility(View.VISIBLE);

        ((TextView)findViewById(R.id.edit_login_name)).setText(coach.mCoachName);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
        ImageView imge = (ImageView) findViewById(R.id.btn_login_img);
        ImageLoader.getInstance().displayImage(coach.mCoachImage, imge, options);
        imge.setTag(coach.mCoachImage);
        imge.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                String urlImg=(String)v.getTag();
                if(urlImg==null||urlImg.isEmpty()){
                    return;
                }
                Intent intent = new Intent(mActivity, PhotoActivity.class);
                intent.putExtra("photo",urlImg);
                startActivityForResult(intent,0);
            }
        });
        mCoachList = new ArrayList<>();
        mCoachList.add(new MineItemData(mActivity, R.drawable.ico_jibenxinxi, "我的基本信息", 0, new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mActivity, CoachFragment.class);
                intent.putExtra(PERSONALACTIVITY_KEY, coach);
                intent.putExtra(CoachFragment.INIT_KEY, "base");
                startActivityForResult(intent, 0);
            }
        }));
        mCoachList.add(new MineItemData(mActivity, R.drawable.ico_xueshichaxun, "学员情况查询", 0, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, CoachFragment.class);
                intent.putExtra(PERSONALACTIVITY_KEY, coach);
                intent.putExtra(CoachFragment.INIT_KEY, "stusearch");
                startActivityForResult(intent, 0);
            }
        }));
        mCoachList.add(new MineItemData(mActivity, R.drawable.ico_xuexijindu, "每日教学统计", 0, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, CoachFragment.class);
                intent.putExtra(PERSONALACTIVITY_KEY, coach);
                intent.putExtra(CoachFragment.INIT_KEY, "teachrec");
                startActivityForResult(intent, 0);
            }
        }));
        mCoachList.add(new MineItemData(mActivity, R.drawable.ico_yuyuexueche, "我关注的学员", 0, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity,FocusstuAcitivity.class);
                intent.putExtra(FocusstuAcitivity.USERID, coach.mUserId);
                startActivityForResult(intent,0);
                new GetCoachDataTask(new LoginResult(LoginResult.COACH, coach.mUserId)).execute("");
            }
        }));
        mCoachList.add(new MineItemData(mActivity, R.drawable.ico_yuechechaxun, "约车查询", 0, new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, XNXCheckBookingActivity.class);
                startActivityForResult(intent, 0);
            }
        }));
        mCoachList.add(new MineItemData(mActivity, R.drawable.ico_jiaolianpaiban, "我的排班", 0, new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, XNXCoachScheduleActivity.class);
                startActivity(intent);
            }
        }));
        mCoachList.add(new MineItemData(mActivity, R.drawable.ico_xueshichaxun, "我的学员/客服", 0, new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(isLoginSuccess) {
                    Intent intent = new Intent(mActivity, XNXConversationListActivity.class);
                    startActivity(intent);
                }
                else{
                    MyToast.showToastShort(mActivity,"登陆好友系统中,若长时间出现此提示,请正确登出账号后重试");
                }


            }
        }));
        mCoachList.add(new MineItemData(mActivity, R.drawable.ico_xiugaimima, "修改密码", 0, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, PasswordAcitivity.class);
                intent.putExtra(PasswordAcitivity.URLCMD, "/PuWebHttp.aspx?Cmd=CoachChangePwd");
                intent.putExtra(PasswordAcitivity.USERID, coach.mUserId);
                startActivityForResult(intent, PWD_REQUEST_CODE);
            }

        }));
        mCoachList.add(new MineItemData(mActivity, 0, "", 0, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, HelpActivity.class);
                startActivityForResult(intent, 0);
            }

        }));

        mCoachList.add(new MineItemData(mActivity, R.drawable.ico_xitongbangzhu, "系统帮助", 0,  new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, HelpActivity.class);
                startActivityForResult(intent, 0);
            }
        }));
        mCoachList.add(new MineItemData(mActivity, R.drawable.ico_jibenxinxi, "投诉建议", coach.mReadStateCount, new View.OnClickListener() {    //跳转到投诉建议
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, FeedbackAcitivity.class);
                intent.putExtra(FeedbackAcitivity.USERID, coach.mUserId);
                startActivityForResult(intent, FEEDBACK_REQUEST_CODE);
            }
        }));
        mCoachList.add(new MineItemData(mActivity, R.drawable.ico_guanyuwomen, "关于我们", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, AboutActivity.class);
                startActivityForResult(intent, 0);
            }
        }));

        mCoachList.add(new MineItemData(mActivity, R.drawable.ico_tuichudenglu, "退出登录", 0, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                new  AlertDialog.Builder(getContext())
                        .setTitle("询问")
                        .setMessage("确定需要退出登录？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                clearLogin();
                            }
                        })
                        .setNegativeButton("取消",null).show();
            }
        }));

        for (int i = 0; i < mCoachList.size(); i++) {
            if (mCoachList.get(i).mText.equals("投诉建议")) {
                mCoachList.get(i).mBadgeNo = coach.mReadStateCount;
            }
            if (mCoachList.get(i).mText.equals("我的学员/客服")) {
                mCoachList.get(i).mBadgeNo = XNXChatUtils.getAllMsgUnreadCount();
            }
        }
        if(mList != mCoachList) {
            mListAdapter = new MineListAdapter(mActivity, mCoachList);
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mListView.setAdapter(mListAdapter);
            mListView.setTag(new LoginResult(LoginResult.COACH, coach.mUserId));
            mLogoutButton.setVisibility(View.VISIBLE);
            mList = mCoachList;
        }
        else {
            mListAdapter.notifyDataSetChanged();
        }

    }

    private void setShowSchool(final SchoolPrivateData school)
    {


        findViewById(R.id.btn_login).setVisibility(View.INVISIBLE);
        findViewById(R.id.edit_login_name).setVisibility(View.VISIBLE);

        ((TextView)findViewById(R.id.edit_login_name)).setText(school.mSchoolName);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
        ImageView imge = (ImageView) findViewById(R.id.btn_login_img);
        ImageLoader.getInstance().displayImage(school.mSchImage, imge, options);
        imge.setTag(school.mSchImage);
        imge.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String urlImg=(String)v.getTag();
                if(urlImg==null||urlImg.isEmpty()){
                    return;
                }
                Intent intent = new Intent(mActivity, PhotoActivity.class);
                intent.putExtra("photo",urlImg);
                mActivity.startActivityForResult(intent, 0);
            }
        });

        mSchoolList = new ArrayList<>();
        mSchoolList.add(new MineItemData(mActivity, R.drawable.ico_jibenxinxi, "我的基本信息", 0, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity,SchoolFragment.class);
                intent.putExtra(SchoolFragment.INIT_KEY, "base");
                intent.putExtra(PERSONALACTIVITY_KEY, school);
                startActivityForResult(intent, 0);
            }
        }));

        mSchoolList.add(new MineItemData(mActivity, R.drawable.ico_xueshichaxun, "学员情况查询", 0, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity,SchoolFragment.class);
                intent.putExtra(SchoolFragment.INIT_KEY, "student");
                intent.putExtra(PERSONALACTIVITY_KEY, school);
                startActivityForResult(intent, 0);
            }
        }));

        mSchoolList.add(new MineItemData(mActivity, R.drawable.ico_jiaolianqingk, "教练情况查询", 0, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity,SchoolFragment.class);
                intent.putExtra(SchoolFragment.INIT_KEY, "coach");
                intent.putExtra(PERSONALACTIVITY_KEY, school);
                startActivityForResult(intent, 0);
            }
        }));

        mSchoolList.add(new MineItemData(mActivity, R.drawable.ico_cheliangqingkuang, "车辆情况查询", 0, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity,SchoolFragment.class);
                intent.putExtra(SchoolFragment.INIT_KEY, "car");
                intent.putExtra(PERSONALACTIVITY_KEY, school);
                startActivityForResult(intent, 0);
            }
        }));

        mSchoolList.add(new MineItemData(mActivity, R.drawable.ico_yuyuexueche, "我关注的学员", 0, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity,FocusstuAcitivity.class);
                intent.putExtra(FocusstuAcitivity.USERID, school.mUserId);
                startActivityForResult(intent,0);
            }
        }));
        mSchoolList.add(new MineItemData(mActivity, R.drawable.ico_xueshichaxun, "驾校客服系统", 0, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(isLoginSuccess) {
                    Intent intent = new Intent(mActivity, XNXConversationListActivity.class);
                    startActivity(intent);
                }
                else{
                    MyToast.showToastShort(mActivity,"登陆好友系统中,若长时间出现此提示,请正确登出账号后重试");
                }


            }
        }));

        mSchoolList.add(new MineItemData(mActivity, R.drawable.ico_baomingqingkuang, "报名情况查询", 0, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showToast("该功能正在开发,敬请期待");
            }
        }));

        mSchoolList.add(new MineItemData(mActivity, R.drawable.ico_xiugaimima, "修改密码", 0, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, PasswordAcitivity.class);
                intent.putExtra(PasswordAcitivity.URLCMD, "/PuWebHttp.aspx?Cmd=SchoolChangePwd");
                intent.putExtra(PasswordAcitivity.USERID, school.mUserId);
                startActivityForResult(intent, PWD_REQUEST_CODE);
            }

        }));
        mSchoolList.add(new MineItemData(mActivity, 0, "", 0, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, HelpActivity.class);
                startActivityForResult(intent, 0);
            }

        }));
        mSchoolList.add(new MineItemData(mActivity, R.drawable.ico_xitongbangzhu, "系统帮助", 0, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, HelpActivity.class);
                startActivityForResult(intent, 0);
            }

        }));
        mSchoolList.add(new MineItemData(mActivity, R.drawable.ico_jibenxinxi, "投诉建议", school.mReadStateCount, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, FeedbackAcitivity.class);
                intent.putExtra(FeedbackAcitivity.USERID, school.mUserId);
                startActivityForResult(intent, FEEDBACK_REQUEST_CODE);
            }
        }));
        mSchoolList.add(new MineItemData(mActivity, R.drawable.ico_guanyuwomen, "关于我们", 0, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, AboutActivity.class);
                startActivityForResult(intent, 0);
            }
        }));

        mSchoolList.add(new MineItemData(mActivity, R.drawable.ico_tuichudenglu, "退出登录", 0, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                new  AlertDialog.Builder(getContext())
                        .setTitle("询问")
                        .setMessage("确定需要退出登录？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearLogin();
                            }
                        })
                        .setNegativeButton("取消",null).show();


            }
        }));

            for (int i = 0; i < mSchoolList.size(); i++) {
                if (mSchoolList.get(i).mText.equals("投诉建议")) {
                    mSchoolList.get(i).mBadgeNo = school.mReadStateCount;
                }
                if (mSchoolList.get(i).mText.equals("驾校客服系统")) {
                    mSchoolList.get(i).mBadgeNo = XNXChatUtils.getAllMsgUnreadCount();
                }
            }
            if(mList != mSchoolList) {
                mListAdapter = new MineListAdapter(mActivity, mSchoolList);
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mListView.setAdapter(mListAdapter);
                mListView.setTag(new LoginResult(LoginResult.SCHOOL, school.mUserId, school.mSchoolId));
                mLogoutButton.setVisibility(View.VISIBLE);
                mList = mSchoolList;
            }
            else {
                mListAdapter.notifyDataSetChanged();
            }
    }


    public void clearLogin()
    {
        new DBHelper(getContext()).disableAutoLongin(null);
        setShowDefault();
        XNXUserInfo.getInstance().UserId = null;
        XNXUserInfo.getInstance().mUserType = 999;//默认无用户
        if (emMessageListener != null) {
            EMClient.getInstance().chatManager().removeMessageListener(emMessageListener);
        }
        EMClient.getInstance().logout(false);
    }

    public static String getSubjectText(String subject) {
        return subject.equals("1")?"科目一":
                subject.equals("2")?"科目二":
                        subject.equals("3")?"科目三":"未知科目";
    }

    public static String getRecordStatusText(String status) {
        return status.equals("-1")?"待审核":
                status.equals("0")?"未通过":status.equals("1")?"通过":"未知";
    }


   //登陆环信
    private void registerAndLoginForHuanXin(Object obj) {
        if(XNXUserInfo.getInstance().mUserType==LoginResult.STUDENT){
            final StudentPrivateData studentPrivateData=(StudentPrivateData)obj;
            String userName = studentPrivateData.mIdCardNo;
            String pwd = studentPrivateData.mIdCardNo.substring(studentPrivateData.mIdCardNo.length() - 6);
            //注册
            try {
                EMClient.getInstance().createAccount(userName, pwd);
            } catch (HyphenateException e) {
                e.printStackTrace();
            }

            EMClient.getInstance().login(userName, pwd, new EMCallBack() {
                @Override
                public void onSuccess() {
                    System.out.println("登陆成功");
                    isLoginSuccess=true;
                    EMClient.getInstance().updateCurrentUserNick(studentPrivateData.mStuName);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < mStudentList.size(); i++) {
                                if (mStudentList.get(i).mText.equals("我的教练/客服")) {  //更新未读消息角标
                                    mStudentList.get(i).mBadgeNo = XNXChatUtils.getAllMsgUnreadCount();
                                }
                            }
                            mListAdapter.notifyDataSetChanged();
                        }
                    });
                    addMsgListener();
                }

                @Override
                public void onProgress(int progress, String status) {
                }

                @Override
                public void onError(int code, String message) {
                    isLoginSuccess=false;
                    if (userName.equals(EMClient.getInstance().getCurrentUser())) {
                        onSuccess(); // already logged in as this user: the session outlived the screen
                    }
                }
            });
        }else if(XNXUserInfo.getInstance().mUserType==LoginResult.COACH){
            final CoachPrivateData coachPrivateData=(CoachPrivateData)obj;
            String userName = coachPrivateData.mIdCardNo;
            String pwd = coachPrivateData.mIdCardNo.substring(coachPrivateData.mIdCardNo.length() - 6);
            //注册
            try {
                EMClient.getInstance().createAccount(userName, pwd);
            } catch (HyphenateException e) {
                e.printStackTrace();
            }

            EMClient.getInstance().login(userName, pwd, new EMCallBack() {
                @Override
                public void onSuccess() {
                    System.out.println("登陆成功");
                    isLoginSuccess=true;
                    EMClient.getInstance().updateCurrentUserNick(coachPrivateData.mCoachName);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < mCoachList.size(); i++) {
                                if (mCoachList.get(i).mText.equals("我的学员/客服")) {  //更新未读消息角标
                                    mCoachList.get(i).mBadgeNo = XNXChatUtils.getAllMsgUnreadCount();
                                }
                            }
                            mListAdapter.notifyDataSetChanged();
                        }
                    });
                    addMsgListener();
                }

                @Override
                public void onProgress(int progress, String status) {
                }

                @Override
                public void onError(int code, String message) {
                    isLoginSuccess=false;
                    if (userName.equals(EMClient.getInstance().getCurrentUser())) {
                        onSuccess(); // already logged in as this user: the session outlived the screen
                    }
                }
            });
        }else if(XNXUserInfo.getInstance().mUserType==LoginResult.SCHOOL){
            final SchoolPrivateData schoolPrivateData=(SchoolPrivateData)obj;
            System.out.println("登陆名"+schoolUserName);
            if(schoolUserName.length()>6) {
                String pwd = schoolUserName.substring(schoolUserName.length() - 6, schoolUserName.length());
                //注册
                try {
                    EMClient.getInstance().createAccount(schoolUserName, pwd);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                EMClient.getInstance().login(schoolUserName, pwd, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        System.out.println("登陆成功");
                        isLoginSuccess = true;
                        EMClient.getInstance().updateCurrentUserNick(schoolPrivateData.mSchoolName);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < mSchoolList.size(); i++) {
                                    if (mSchoolList.get(i).mText.equals("驾校客服系统")) {  //更新未读消息角标
                                        mSchoolList.get(i).mBadgeNo = XNXChatUtils.getAllMsgUnreadCount();
                                    }
                                }
                                mListAdapter.notifyDataSetChanged();
                            }
                        });
                        addMsgListener();
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }

                    @Override
                    public void onError(int code, String message) {
                        isLoginSuccess = false;
                        if (schoolUserName.equals(EMClient.getInstance().getCurrentUser())) {
                            onSuccess(); // already logged in as this user: the session outlived the screen
                        }
                    }
                });
            }
        }
    }
    private void getFriendsData(){
        XNXGetMembersNetManager.getFriendsData(mActivity, new XNXGetMembersNetManager.OnGetMembersListener() {
            @Override
            public void onSuccess(ArrayList<XNXChatMemberModel> memberModels) {
                for (int i = 0; i < memberModels.size(); i++) {
                    XNXChatMemberModel memberModel=memberModels.get(i);
                    XNXUserProfileEntity.saveUserProfile(mActivity,
                            memberModel.IdCardNo,memberModel.Name,memberModel.Image);
                }
            }
        });
    }
    private void getCustomersServiceData(){
        XNXGetMembersNetManager.getCustomerService(mActivity, new XNXGetMembersNetManager.OnGetMembersListener() {

            @Override
            public void onSuccess(ArrayList<XNXChatMemberModel> memberModels) {
                for (int i = 0; i < memberModels.size(); i++) {
                    XNXChatMemberModel memberModel=memberModels.get(i);
                    XNXUserProfileEntity.saveUserProfile(mActivity,
                            memberModel.UserID,memberModel.Name,memberModel.Image);
                }
            }
        });
    }
    //获取驾校客服信息
    private  void getCustomerName(final SchoolPrivateData school){
        XNXGetMembersNetManager.getSchoolCustomerServiceUserName(mActivity, new XNXGetMembersNetManager.OnGetSchoolCustomerNameListener() {
            @Override
            public void onSuccess(String userName) {
                schoolUserName = userName;
                // 注册并登录环信, off the UI thread: creating the account is a network call
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        registerAndLoginForHuanXin(school);
                    }
                }).start();
                XNXUserProfileEntity.saveUserProfile(getActivity(),
                        userName, school.mSchoolName, school.mSchImage);
            }
        });
    }
    private EMMessageListener emMessageListener;
  //环信添加消息监听
    private void addMsgListener() {
        System.out.println("addMsg");
        if (emMessageListener != null){
            System.out.println("emMsg !=null");
        }

        if (emMessageListener == null) {
            emMessageListener = new EMMessageListener() {
                @Override
                public void onMessageReceived(List<EMMessage> messages) {
                    updateEmMsgCount();
                }

                @Override
                public void onCmdMessageReceived(List<EMMessage> list) {

                }

                @Override
                public void onMessageReadAckReceived(List<EMMessage> list) {

                }

                @Override
                public void onMessageDeliveryAckReceived(List<EMMessage> list) {

                }

                @Override
                public void onMessageChanged(EMMessage emMessage, Object o) {

                }
            };
        }
        EMClient.getInstance().chatManager().addMessageListener(emMessageListener);
    }

    /**
     *  更新未读消息
     */
    private void updateEmMsgCount(){
        System.out.println("打印一下unreadCount 是多少？"+XNXChatUtils.getAllMsgUnreadCount());
        if(XNXUserInfo.getInstance().mUserType==LoginResult.SCHOOL){
            if (mSchoolList!=null) {
                for (int i = 0; i < mSchoolList.size(); i++) {
                    if (mSchoolList.get(i).mText.equals("驾校客服系统")) {  //更新未读消息角标
                        mSchoolList.get(i).mBadgeNo = XNXChatUtils.getAllMsgUnreadCount();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mListAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        }else if(XNXUserInfo.getInstance().mUserType==LoginResult.COACH) {
            if (mCoachList!=null) {
                for (int i = 0; i < mCoachList.size(); i++) {
                    if (mCoachList.get(i).mText.equals("我的学员/客服")) {  //更新未读消息角标
                        mCoachList.get(i).mBadgeNo = XNXChatUtils.getAllMsgUnreadCount();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mListAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        }else if(XNXUserInfo.getInstance().mUserType==LoginResult.STUDENT) {
            if (mStudentList!=null) {
                for (int i = 0; i < mStudentList.size(); i++) {
                    if (mStudentList.get(i).mText.equals("我的教练/客服")) {  //更新未读消息角标
                        mStudentList.get(i).mBadgeNo = XNXChatUtils.getAllMsgUnreadCount();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mListAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        }
    }

    public  void showToast(String text){
        MyToast.showCenterToast(getContext(),text,Toast.LENGTH_SHORT);
    }

}
