/*
 * Shows a login form with a three-way account type selector and sends the account and a hashed
 * password to the server off the UI thread. On success it stores the credentials, updates the
 * shared user info and returns the parsed result to the caller. mLoginType starts from the "type"
 * intent extra, falls back to the last saved user's type, and then follows the radio group. Both
 * the normal and the quick login button end in login(); the quick path reads account, password and
 * type from DBHelper instead of the form.
 */
package com.zenronor.qyjp.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zenronor.qyjp.R;
import com.zenronor.qyjp.Utils.XNXUserInfo;
import com.zenronor.qyjp.main.DBHelper;
import com.zenronor.qyjp.main.MyToast;
import com.zenronor.qyjp.main.NetHelper;
import com.zenronor.qyjp.mine.MineFragment;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LoginActivity extends Activity implements View.OnClickListener {

    private ProgressBar mProgressBar;

    /**
     * Holds one of the LoginResult type constants (1, 2 or 3). It is saved with the user on
     * success, so it must match the command actually sent.
     */
    private int mLoginType = LoginResult.STUDENT;
    private String mUserId = "";
    private String mPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        // A missing extra yields 0, which matches no type constant, so the saved-user lookup below
        // runs.
        mLoginType = getIntent().getIntExtra("type", 0);

        mProgressBar = (ProgressBar)findViewById(R.id.loading);
        ((Button)findViewById(R.id.student)).setOnClickListener(this);
        ((Button)findViewById(R.id.coach)).setOnClickListener(this);
        ((Button)findViewById(R.id.school)).setOnClickListener(this);
        ((Button)findViewById(R.id.btn_login)).setOnClickListener(this);
        ((Button)findViewById(R.id.btn_fast_login)).setOnClickListener(this);

        setEditTextIcon(R.id.account, R.drawable.icon_login_yonghu);
        setEditTextIcon(R.id.password, R.drawable.icon_login_mima);

        ((RadioGroup)findViewById(R.id.login_type)).setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.student) {
                            mLoginType = LoginResult.STUDENT;
                        } else if (checkedId == R.id.coach) {
                            mLoginType = LoginResult.COACH;
                        } else if (checkedId == R.id.school) {
                            mLoginType = LoginResult.SCHOOL;
                        } else {
                            mLoginType = LoginResult.STUDENT;
                        }
                    }
                }
        );

        if (mLoginType == 0) {
            DBHelper helper = new DBHelper(this);
            DBHelper.LoginUser user = helper.getLoginUser();
            if (user != null) {
                mLoginType = user.mType;
            }
        }

        // The listener is registered before these check() calls, so checking a button also
        // rewrites mLoginType through it; an unknown type ends up as student.
        if (LoginResult.STUDENT == mLoginType) {
            ((RadioGroup)findViewById(R.id.login_type)).check(R.id.student);
        } else if (LoginResult.COACH == mLoginType) {
            ((RadioGroup)findViewById(R.id.login_type)).check(R.id.coach);
        } else if (LoginResult.SCHOOL == mLoginType) {
            ((RadioGroup)findViewById(R.id.login_type)).check(R.id.school);
        } else {
            ((RadioGroup)findViewById(R.id.login_type)).check(R.id.student);
        }
    }

    private void setEditTextIcon(int id, int rid) {
        EditText editText = (EditText)findViewById(id);
        Drawable drawable = ContextCompat.getDrawable(this, rid);
        // setCompoundDrawables draws with the drawable's own bounds, which start empty, so they
        // are set here to a 40 by 50 pixel box.
        drawable.setBounds(0, 0, 40, 50);
        editText.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void onClick(View v) {
        // The three type buttons also route here but have no case, so their clicks do nothing in
        // this switch; the RadioGroup listener handles them.
        switch (v.getId()) {
            case R.id.btn_fast_login:
                // Stays 0 when no user is stored; mUserId is then empty, so the empty-account
                // toast fires before any type check.
                int type = 0;
                mUserId = "";
                mPassword = "";
                DBHelper helper = new DBHelper(this);
                DBHelper.LoginUser user = helper.getLoginUser();
                if (user != null) {
                    mUserId = user.mUserId;
                    mPassword = user.mPassword;
                    type = user.mType;
                    // Copied into the field so that onPostExecute saves the user under the same
                    // type as the command chosen below.
                    mLoginType = type;
                }
                if (mUserId.isEmpty()) {
                    showToast("账号为空");
                } else if (LoginResult.STUDENT == type) {
                    login("StudentLogin", mUserId, mPassword);
                } else if (LoginResult.COACH == type) {
                    login("CoachLogin", mUserId, mPassword);
                } else if (LoginResult.SCHOOL == type) {
                    login("SchoolLogin", mUserId, mPassword);
                } else {
                    showToast("登录类型错误");
                }
                break;
            case R.id.btn_login:
                mUserId = ((EditText)findViewById(R.id.account)).getText().toString();
                // An empty password is allowed through; login() then sends it as an empty string
                // without hashing.
                mPassword = ((EditText)findViewById(R.id.password)).getText().toString();
                if (mUserId.isEmpty()) {
                    showToast("账号为空");
                } else if (LoginResult.STUDENT == mLoginType) {
                    login("StudentLogin", mUserId, mPassword);
                } else if (LoginResult.COACH == mLoginType) {
                    login("CoachLogin", mUserId, mPassword);
                } else if (LoginResult.SCHOOL == mLoginType) {
                    login("SchoolLogin", mUserId, mPassword);
                } else {
                    showToast("登录类型错误");
                }
                break;
        }
    }

    private void login(String cmd, String userName, String password) {

        // The server expects the upper-case MD5 of a non-empty password
        String md5Password = password;
        if (!md5Password.isEmpty()) {
            // The hex digest is upper-cased with the device locale. For example, "abc" hashes to
            // 900150983cd24fb0d6963f7d28e17f72 and is sent as 900150983CD24FB0D6963F7D28E17F72.
            md5Password = stringToMD5(md5Password).toUpperCase(getResources().getConfiguration().locale);
        }
        mProgressBar.setVisibility(View.VISIBLE);
        // The three strings passed to execute() arrive in params in the same order: command, user
        // name, hashed password.
        new AsyncTask<String, Integer, LoginResult>(){
            @Override
            protected LoginResult doInBackground(String... params) {
                LoginResult result = NetHelper.login(params[0], params[1], params[2]);
                // A null from NetHelper becomes a default LoginResult with mResult 0 and the
                // default failure text, so onPostExecute shows a toast instead of failing on null.
                if (result == null) {
                    result = new LoginResult();
                }
                return result;
            }
            @Override
            protected void onPostExecute(LoginResult result) {
                super.onPostExecute(result);
                mProgressBar.setVisibility(View.GONE);
                // Only a Result of 1 counts as success. The saved values are the fields as they
                // are at completion, so the type reflects any radio change made while the request
                // ran.
                if (1 == result.mResult) {
                    DBHelper helper = new DBHelper(LoginActivity.this);
                    // Stores mPassword rather than md5Password, so the quick login path passes it
                    // through login() and hashes it exactly like typed input.
                    helper.saveLoginUser(mLoginType, mUserId, mPassword);
                    Intent intent = new Intent();
                    intent.putExtra("login", result);

                    // The type stored in the singleton comes from the server reply, not from
                    // mLoginType.
                    XNXUserInfo.getInstance().UserId = result.mUserId;
                    XNXUserInfo.getInstance().mUserType = result.mUserType;

                    setResult(MineFragment.LOGIN_RESULT_CODE, intent);
                    LoginActivity.this.finish();
                } else {
                    showToast(result.mMsg);
                }
            }
        }.execute(cmd, userName, md5Password);
    }

    /**
     * Returns the 32-character lower-case hex MD5 of the UTF-8 bytes, or null if MD5 or UTF-8 is
     * unavailable.
     */
    public static String stringToMD5(String string) {
        byte[] hash;

        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // b & 0x0FF turns the signed byte into 0..255, so -1 becomes 255 ("ff"). Values below
            // 16 get a leading zero, so 10 prints as "0a" and every byte takes two digits.
            if ((b & 0x0FF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0x0FF));
        }

        return hex.toString();
    }

    public void showToast(String msg) {
        MyToast.showCenterToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
    }
}
