/*
 * Hosts the three main tabs and switches between them from the bottom bar: onClick maps the tapped
 * area to a fragment, and showFragment hides the current one and shows or adds the target in a
 * single transaction. mCurrentFragment is the state that both methods share. On creation the
 * activity also asks the server for the newest version, and showNewVersion offers a download only
 * when the server's code is higher. onActivityResult first passes results to the fragments, then
 * handles a scanned sign-in code.
 */
package com.zenronor.qyjp.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.zenronor.qyjp.Model.Home.XNXVersionModel;
import com.zenronor.qyjp.NetManager.home.XNXHomeFragmentNetManager;
import com.zenronor.qyjp.NetManager.main.XNXSearchForNewVersionNetManager;
import com.zenronor.qyjp.R;
import com.zenronor.qyjp.colligate.ColligateFragment;
import com.zenronor.qyjp.home.HomeFragment;
import com.zenronor.qyjp.mine.MineFragment;

/**
 * The main screen: three tabs (Home, 综合, 我的) switched by the bottom bar. Each tab's fragment is
 * added once and then only shown or hidden, so it keeps its view and listeners.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private HomeFragment mHomeFragment;
    private ColligateFragment mColligateFragment;
    private MineFragment mMineFragment;
    /**
     * Null until the first showFragment call. Tabs are compared by identity against the three
     * fields above.
     */
    private Fragment mCurrentFragment;

    /**
     * Opens a web page in cls (MyWebViewActivity), which reads the url back from the extra "url".
     */
    public static void startWebView(Activity activity, Class<?> cls, String url) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Each fragment is created once for each activity instance, and showFragment relies on
        // getting these same objects back on every tap.
        mHomeFragment = new HomeFragment();
        mColligateFragment = new ColligateFragment();
        mMineFragment = new MineFragment();

        findViewById(R.id.buttom_layout_home).setOnClickListener(this);
        findViewById(R.id.buttom_layout_colligate).setOnClickListener(this);
        findViewById(R.id.buttom_layout_me).setOnClickListener(this);

        // mCurrentFragment is still null here, so nothing is hidden and Home is added.
        showFragment(mHomeFragment);

        XNXSearchForNewVersionNetManager.searchForNewVersion(this,
                new XNXSearchForNewVersionNetManager.OnSearchVersionListener() {
                    @Override
                    public void onSuccess(XNXVersionModel model) {
                        // A null model means there is nothing to compare, so no dialog appears.
                        if (model != null) {
                            showNewVersion(model);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttom_layout_home:
                showFragment(mHomeFragment);
                break;
            case R.id.buttom_layout_colligate:
                showFragment(mColligateFragment);
                break;
            case R.id.buttom_layout_me:
                showFragment(mMineFragment);
                break;
        }
    }

    private void showFragment(Fragment fragment) {
        // Tapping the tab that is already shown starts no transaction.
        if (fragment == mCurrentFragment) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mCurrentFragment != null) {
            ft.hide(mCurrentFragment);
        }
        // The first visit adds the fragment into fragment_layout. Later visits only show it again,
        // so its view and state are kept.
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(R.id.fragment_layout, fragment);
        }
        // commit() runs later, but mCurrentFragment is updated at once, so a quick second tap is
        // compared with the new tab.
        ft.commit();
        mCurrentFragment = fragment;
        // Only the icon of the tab just shown is selected; the other two are cleared.
        findViewById(R.id.buttom_home).setSelected(fragment == mHomeFragment);
        findViewById(R.id.buttom_colligate).setSelected(fragment == mColligateFragment);
        findViewById(R.id.buttom_me).setSelected(fragment == mMineFragment);
    }

    /**
     * Offers the download when the server's version code is above the installed one.
     */
    private void showNewVersion(final XNXVersionModel model) {
        int installed;
        int latest;
        try {
            // Example: the server sends code "12" and the installed versionCode is 11, so the
            // dialog is shown. A code of "12" against 12 returns without a dialog.
            installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // A null or non-numeric code makes parseInt throw NumberFormatException, and the
            // method returns without showing anything.
            latest = Integer.parseInt(model.code);
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        if (latest <= installed) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("发现新版本")
                .setMessage(model.des)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The APK URL is handed to whatever app handles ACTION_VIEW for it.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(model.apkurl)));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of a fragment's own startActivityForResult reach the fragment only through super.
        super.onActivityResult(requestCode, resultCode, data);
        // A scan from Home: the coach's sign-in code is "StuSignIn" + OrderNo + "," + SignInTicket.
        IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // scan is null when the request code is not the scanner's, so other results fall through
        // untouched.
        String contents = scan == null ? null : scan.getContents();
        if (contents != null && contents.startsWith("StuSignIn") && contents.indexOf(',') > 0) {
            // Example: "StuSignIn1001,abc" gives the order "1001" and the ticket "abc". The limit
            // of 2 keeps any further commas inside the ticket, and the indexOf check guarantees
            // that parts has two elements.
            String[] parts = contents.substring("StuSignIn".length()).split(",", 2);
            XNXHomeFragmentNetManager.studentSignIn(this, parts[0], parts[1]);
        }
    }
}
