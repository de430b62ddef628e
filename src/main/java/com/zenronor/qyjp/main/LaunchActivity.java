/*
 * Shows a splash screen that fades the logo out and the background in while home data is fetched
 * in the background, then opens MainActivity. The end of the data task and the end of the
 * background fade each call startMainActivity, and only the second call moves on, so whichever
 * finishes last decides when. The "refresh" extra tells MainActivity whether fresh home data was
 * fetched and cached.
 */
package com.zenronor.qyjp.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.zenronor.qyjp.R;
import com.zenronor.qyjp.home.AppHomeInfo;

public class LaunchActivity extends Activity {
    private ImageView mBgImageView;
    private ImageView mLogoImageView;

    /**
     * Becomes true only when the fetched text parsed into AppHomeInfo and was cached.
     */
    private boolean mGetData = false;
    /**
     * Counts finished events; the screen changes when it reaches 2.
     */
    private int mStatus = 0;
    private boolean canGoIn =  false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_activity);

        mBgImageView = (ImageView) findViewById(R.id.launch_bg);
        // The background starts invisible; its alpha is raised to 255 just before its fade,
        // otherwise the fade would still show nothing.
        mBgImageView.setImageAlpha(0);
        mLogoImageView = (ImageView) findViewById(R.id.launch_logo);

        new GetAppHomeInfoTask().execute("");


        // Waits 1000 ms, then fades the logo out over 1800 ms and the background in over 2000 ms,
        // so the earliest move to the main screen is about 3000 ms after onCreate.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (mLogoImageView != null) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0);
                    alphaAnimation.setDuration(1800);
                    // Keeps the end state after the fade, so the logo stays hidden.
                    alphaAnimation.setFillAfter(true);
                    mLogoImageView.startAnimation(alphaAnimation);
                }
                if (mBgImageView != null) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1.0f);
                    alphaAnimation.setDuration(2000);
                    alphaAnimation.setFillAfter(true);
                    mBgImageView.setImageAlpha(255);
                    mBgImageView.startAnimation(alphaAnimation);

                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Only the background fade counts toward the two events; the logo's
                            // own end is not watched.
                            startMainActivity();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }

            }
        }, 1000);

    }
    // Opens the main screen once both the data task and the animation have finished
    private void startMainActivity(){
        // Example: data arrives at 500 ms, making mStatus 1 and doing nothing; the fade ends near
        // 3000 ms, making it 2 and opening MainActivity. If data arrives at 5000 ms, that call
        // opens it instead.
        mStatus ++;
        if(2 == mStatus) {
            Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
            intent.putExtra("refresh", mGetData);
            startActivity(intent);
            finish();
        }
    }
    public class GetAppHomeInfoTask extends AsyncTask <String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            String data = NetHelper.getAppHomeData();
            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            // Runs whether or not the request succeeded, so a failure still counts as finished;
            // only text that parsed is cached, keeping the previous cached copy otherwise.
            AppHomeInfo appHomeInfo = AppHomeInfo.fromJsonString(data);
            if(appHomeInfo!=null) {
                Log.d("5566", "data:" + appHomeInfo);
                // Caches the raw text so DBHelper.getTempAppHomeInfo can rebuild it later without
                // a request.
                new DBHelper(LaunchActivity.this).saveTempAppHomeInfo(data);
                mGetData = true;
            }
            startMainActivity();
        }
    }
}
