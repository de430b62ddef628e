/*
 * Lets a user sign up with a school, and optionally a coach and a class, whose ids and names
 * arrive as intent extras; without a school id the screen closes at once. A stepper sets the
 * applicant count and a radio group sets the sex code, both kept in fields. The sign-up button
 * validates the entered name, phone and remark, builds a query fragment into mSignupValues and
 * shows a confirmation dialog. Its yes button calls doSingnup, which sends that fragment with
 * NetHelper.signUp on a background task and treats the reply "1" as success.
 */
package com.zenronor.qyjp.colligate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronor.qyjp.R;
import com.zenronor.qyjp.main.MyToast;
import com.zenronor.qyjp.main.NetHelper;

public class SignupActivity extends Activity implements OnClickListener {
    /**
     * Applicant count, shown in the tatol view and sent as ApplyCount; the decrement button never
     * takes it below 1.
     */
    private int mNum = 1;
    /**
     * Sex code sent as Sex: "1" for the man button or any other checked id, "0" for the woman
     * button.
     */
    private String mSex = "1";

    /**
     * Filled from the intent extras. An empty id means the field is absent: its row is hidden and
     * its parameter is left out of the request.
     */
    private String mSchoolId = "";
    private String mSchoolName = "";
    private String mCoachId = "";
    private String mCoachName = "";
    private String mClassId = "";
    private String mClassName = "";

    private ProgressBar mProgressBar;

    /**
     * Query fragment built by confirmSignup and consumed once by doSingnup, which clears it after
     * starting the request.
     */
    private String mSignupValues = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_activity);

        mProgressBar = (ProgressBar) findViewById(R.id.loading);

        mSchoolId = getIntent().getStringExtra("SchoolId");
        mSchoolName = getIntent().getStringExtra("SchoolName");
        mCoachId = getIntent().getStringExtra("CoachId");
        mCoachName = getIntent().getStringExtra("CoachName");
        mClassId = getIntent().getStringExtra("ClassId");
        mClassName = getIntent().getStringExtra("ClassName");
        // Missing extras come back as null. Turning them into empty strings lets the isEmpty
        // checks and the string building below run without null tests.
        if (mSchoolId == null)
            mSchoolId = "";
        if (mSchoolName == null)
            mSchoolName = "";
        if (mCoachId == null)
            mCoachId = "";
        if (mCoachName == null)
            mCoachName = "";
        if (mClassId == null)
            mClassId = "";
        if (mClassName == null)
            mClassName = "";

        // A school id is required. Without one the activity finishes and no views or listeners are
        // set up.
        if (mSchoolId.isEmpty()) {
            finish();
        } else {
            setSignupNum(mNum);
            setSchoolName(mSchoolName);
            setCoachName(mCoachName);
            setClassName(mClassName);

            findViewById(R.id.decrnum).setOnClickListener(this);
            findViewById(R.id.incrnum).setOnClickListener(this);
            findViewById(R.id.signup).setOnClickListener(this);

            RadioGroup radioGroup = (RadioGroup) findViewById(R.id.sex);
            radioGroup
                    .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(RadioGroup group,
                                int checkedId) {
                            if (checkedId == R.id.man) {
                                mSex = "1";
                            } else if (checkedId == R.id.woman) {
                                mSex = "0";
                            } else
                                mSex = "1";
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.decrnum:
            // Floors the count at 1: from 3 it becomes 2, and from 1 it stays 1.
            mNum = (1 < mNum) ? mNum - 1 : 1;
            setSignupNum(mNum);
            break;
        case R.id.incrnum:
            // No upper bound is applied here.
            mNum = mNum + 1;
            setSignupNum(mNum);
            break;
        case R.id.signup:
            confirmSignup();
            break;
        default:
            break;
        }
    }

    private void setSignupNum(int num) {
        TextView tv_num = (TextView) findViewById(R.id.tatol);
        tv_num.setText("报名人数:" + Integer.toString(num));
    }

    private void setSchoolName(String value) {
        TextView text = (TextView) findViewById(R.id.school);
        text.setText(value);
    }
    
    /**
     * The coach row and its divider are shown or hidden by whether mCoachId is empty, not by the
     * name passed in.
     */
    private void setCoachName(String value) {
        View split = findViewById(R.id.coach_split);
        View layout = findViewById(R.id.coach_layout);
        TextView text = (TextView) findViewById(R.id.coach);
        text.setText(value);
        split.setVisibility(mCoachId.isEmpty() ? View.GONE : View.VISIBLE);
        layout.setVisibility(mCoachId.isEmpty() ? View.GONE : View.VISIBLE);
    }
    /**
     * Same rule as setCoachName, keyed on mClassId.
     */
    private void setClassName(String value) {
        View split = findViewById(R.id.class_split);
        View layout = findViewById(R.id.class_layout);
        TextView text = (TextView) findViewById(R.id.classname);
        text.setText(value);
        split.setVisibility(mClassId.isEmpty() ? View.GONE : View.VISIBLE);
        layout.setVisibility(mClassId.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Checks run in order, and the first failure shows its toast and stops. The name and phone
     * must each be 1 to 25 characters, and the remark at most 200 (empty is allowed).
     */
    private void confirmSignup() {
        String en_name, en_remark;
        String name = ((EditText) findViewById(R.id.name)).getText().toString();
        String phone = ((EditText) findViewById(R.id.phone))
                .getText().toString();
        String remark = ((EditText) findViewById(R.id.remark))
                .getText().toString();

        if (name.isEmpty()) {
            showToast("请输入您的姓名");
        } else if (25 < name.length()) {
            showToast("您输入的姓名太长了");
        } else if (phone.isEmpty()) {
            showToast("请输入您的手机号码");
        } else if (25 < phone.length()) {
            showToast("您输入的手机号码太长了");
        } else if (200 < remark.length()) {
            showToast("您输入的备注超过200个字符了");
        } else {
            // Only the user's text (name, remark and phone) goes through NetHelper.encodeUrlValue;
            // the ids and numbers are appended as they are.
            en_name = NetHelper.encodeUrlValue(name);
            en_remark = NetHelper.encodeUrlValue(remark);

            // Example: school 12, no coach, class 7, sex "0" and count 2 give
            // &SchoolId=12&ClassId=7&StuName=…&Sex=0&Mobile=…&ApplyCount=2&Remark=…, with each …
            // being the encoded text.
            String values = "&SchoolId=" + mSchoolId;
            if (!mCoachId.isEmpty())
                values += "&CoachId=" + mCoachId;
            if (!mClassId.isEmpty())
                values += "&ClassId=" + mClassId;
            values += "&StuName=" + en_name;
            values += "&Sex=" + mSex;
            values += "&Mobile=" + NetHelper.encodeUrlValue(phone);
            values += "&ApplyCount=" + Integer.toString(mNum);
            values += "&Remark=" + en_remark;
            
            // Stored for doSingnup, which runs later from the dialog's yes button.
            mSignupValues = values;
            final AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .create();
            // The dialog is shown first, then its window content is replaced by the custom layout,
            // and the views below are looked up in that window.
            alertDialog.show();
            Window window = alertDialog.getWindow();
            window.setContentView(R.layout.signupdlg_activity);

            TextView tv_title = (TextView) window.findViewById(R.id.title);
            TextView tv_vtips = (TextView) window.findViewById(R.id.vtips);
            TextView tv_sex = (TextView) window.findViewById(R.id.sex);
            TextView tv_name = (TextView) window.findViewById(R.id.name);
            TextView tv_phone = (TextView) window.findViewById(R.id.phone);
            TextView tv_mark = (TextView) window.findViewById(R.id.mark);
            Button btn_yes = (Button) window.findViewById(R.id.btn_yes);
            Button btn_no = (Button) window.findViewById(R.id.btn_no);

            tv_title.setText("确认报名信息");
            tv_vtips.setText("确认后驾校将尽快与您联系");
            // The dialog echoes the raw, unencoded input so the user checks exactly what they
            // typed.
            tv_sex.setText("您的姓别: " + (mSex.equals("0") ? "女" : "男"));
            tv_name.setText("您的名字: " + name);
            tv_phone.setText("您的手机: " + phone);
            tv_mark.setText("备注: " + remark);
            
            // Each button carries the dialog in its tag so that its listener can dismiss it.
            btn_yes.setTag(alertDialog);
            btn_no.setTag(alertDialog);

            btn_yes.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AlertDialog) v.getTag()).dismiss();
                    // The dialog is dismissed first, then the request starts with the fragment
                    // stored above.
                    doSingnup();
                }
            });
            btn_no.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AlertDialog) v.getTag()).dismiss();
                }
            });
        }
    }

    private void doSingnup() {
        // The progress bar stays visible until onPostExecute hides it, whatever the result.
        mProgressBar.setVisibility(View.VISIBLE);
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Runs on a worker thread; params[0] is the fragment handed to execute.
                String result = NetHelper.signUp(params[0]);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                mProgressBar.setVisibility(View.GONE);

                // Only the exact reply "1" counts as success. A null reply or any other text shows
                // the failure toast.
                if (result != null && result.equals("1")) {
                    // Success, told while this screen is still there
                    if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) return;
                    new AlertDialog.Builder(SignupActivity.this)
                            .setTitle("恭喜,报名成功!")
                            .setMessage("我们将会尽快的联系你,请耐心等等!")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // Closing the success dialog also closes this screen.
                                            finish();
                                        }
                                    }).show();
                } else {
                    showToast("抱歉，报名失败！");
                }
            }
        }.execute(mSignupValues);
        // execute has already received the fragment, so clearing the field does not change the
        // running request.
        mSignupValues = "";
    }

    /**
     * Shows a short toast through MyToast.showCenterToast, using the application context.
     */
    public void showToast(String text) {
        MyToast.showCenterToast(getApplicationContext(), text, Toast.LENGTH_SHORT);
    }
}
