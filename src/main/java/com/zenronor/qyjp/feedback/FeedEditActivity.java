/*
 * Collects a feedback type, title and content and sends them to the server's FeedbackAdd command.
 * The type comes from a spinner whose position is kept in mType, and the user id comes from the
 * "userid" extra. The send button calls sendFeedback, which validates the text, builds the request
 * URL with URL-encoded title and content, and reads the reply on a background task. The reply "1"
 * closes the screen, "-1" and "4" show their own toasts, and anything else shows a generic failure
 * toast.
 */
package com.zenronor.qyjp.feedback;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.zenronor.qyjp.R;
import com.zenronor.qyjp.main.NetHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FeedEditActivity extends Activity {
    /**
     * Taken from the "userid" extra and appended to the request as it is; it is not checked here.
     */
    public String mUserId;
    /**
     * Zero-based spinner position, sent as Type plus one.
     */
    public int mType = 0;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feededit_activity);

        mProgressBar = (ProgressBar) findViewById(R.id.loading);
        mUserId = getIntent().getStringExtra("userid");
        final EditText mTitle = (EditText) findViewById(R.id.feedback_title);

        Spinner spinner = (Spinner) findViewById(R.id.spinner1);
        String[] feedback_type_list = getResources().getStringArray(
                R.array.feedback_type_list);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item, feedback_type_list);
        adapter.setDropDownViewResource(R.layout.dropdown_stytle);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int pos, long id) {
                // Records only the position; the entry's label text is not used.
                mType = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The separate dropdown view opens the spinner's list as if the spinner itself had been
        // tapped.
        findViewById(R.id.dropdown).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.spinner1).performClick();
            }
        });

        findViewById(R.id.sent).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });

        // Gives the title field focus when the screen opens.
        mTitle.setFocusable(true);
        mTitle.setFocusableInTouchMode(true);
        mTitle.requestFocus();
        mTitle.requestFocusFromTouch();
    }

    private void sendFeedback() {
        String title = ((EditText) findViewById(R.id.feedback_title))
                .getText().toString();
        String content = ((EditText) findViewById(R.id.content))
                .getText().toString();

        // The title must be 1 to 25 characters and the content 1 to 300. The first failing check
        // shows its toast and nothing is sent.
        if (title.isEmpty()) {
            showToast("请输入标题");
        } else if (25 < title.length()) {
            showToast("标题大于25字");
        } else if (content.isEmpty()) {
            showToast("请输入内容");
        } else if (300 < content.length()) {
            showToast("内容大于300字");
        } else {
            // The URL is assembled here: the server address and command, then UserId and Type
            // unencoded, then Title and Content encoded as UTF-8.
            String cmd = NetHelper.SERVERADDR
                    + "/PuWebHttp.aspx?Cmd=FeedbackAdd";
            cmd += "&UserId=" + mUserId;
            // Example: the third spinner entry, at position 2, is sent as Type=3.
            cmd += "&Type=" + Integer.toString(mType + 1);
            // Set only after both encodes succeed. A failed encode leaves the request unsent, with
            // only a stack trace printed.
            boolean bOK = false;
            try {
                cmd += "&Title=" + URLEncoder.encode(title, "UTF-8");
                cmd += "&Content=" + URLEncoder.encode(content, "UTF-8");
                bOK = true;
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            if (bOK) {
                mProgressBar.setVisibility(View.VISIBLE);
                new AsyncTask<String, Integer, String>() {
                    @Override
                    protected String doInBackground(String... params) {
                        String result = NetHelper.readHttpStrng(params[0]);
                        // An empty reply is turned into null, so it falls through to the generic
                        // failure toast.
                        if (result != null && result.isEmpty())
                            result = null;
                        return result;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        mProgressBar.setVisibility(View.GONE);

                        // Replies are compared as exact strings. A null reply matches none of them
                        // and reaches the last branch.
                        if (result != null && result.equals("1")) {
                            // Success
                            finish();
                        } else if (result != null && result.equals("-1")) {
                            showToast("未登录");
                        } else if (result != null && result.equals("4")) {
                            showToast("无权限");
                        } else {
                            showToast("关注失败");
                        }
                    }
                }.execute(cmd);
            }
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
