/*
 * Runs the home tab of the main activity against a local test server whose JSON data each test
 * edits in server.data: school and coach lists, the banner pager, the policy list, exam links, the
 * SMS-verified exam page, the version check and the web view. Most tests begin with homeWithData,
 * then click a view and read nextStarted to see which screen and extras that click leads to, with
 * null meaning nothing was started. A later start after server.stop shows what an earlier run
 * kept. NetHelper.SERVERADDR is static, so any test that changes it sets it back before it needs
 * the server.
 */
package com.zenronor.qyjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zenronor.qyjp.coach.CoachPrivateData;
import com.zenronor.qyjp.colligate.CoachActivity;
import com.zenronor.qyjp.colligate.PolicyActivity;
import com.zenronor.qyjp.colligate.SchoolActivity;
import com.zenronor.qyjp.colligate.SearchActivity;
import com.zenronor.qyjp.main.MainActivity;
import com.zenronor.qyjp.main.NetHelper;
import com.zenronor.qyjp.main.SchoolPrivateData;
import com.zenronor.qyjp.web.MyWebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

public class HomeTest extends AppTestBase {

    /**
     * Starts the main activity and blocks until at least one school name shows, so the assertions
     * that follow see the server's first reply and not an empty home tab.
     */
    private MainActivity homeWithData() {
        MainActivity main = startMain(false);
        waitFor(() -> !StartTest.schoolNames(main).isEmpty());
        return main;
    }

    @Test
    public void homeRefreshesFromServerAndShowsTheCacheAtTheNextStart() {
        MainActivity main = homeWithData();
        // Only the server copy is renamed; the screen keeps the old name until a refresh is
        // pulled.
        server.data.getAsJsonArray("schools").get(0).getAsJsonObject().addProperty("SchoolName", "清远安达驾校二部");

        // The wait below passes only once the renamed school leads the list, which shows that the
        // pull fetched fresh data.
        pull((PullToRefreshScrollView) main.findViewById(R.id.pull_to_refreshScollView), false);
        waitFor(() -> StartTest.schoolNames(main).startsWith("清远安达驾校二部"));

        // The next start shows the cached copy at once, before any reply.
        server.stop();
        // The server is already stopped and the assertion does not wait, so these names can only
        // come from what the earlier run stored.
        MainActivity again = startMain(true);
        assertEquals("清远安达驾校二部 清新通达驾校", StartTest.schoolNames(again));
    }

    @Test
    public void aCoachRowWithAMissingKeyIsLeftOut() {
        // Without Birthday the second coach row is dropped while the others still load, leaving
        // two names.
        server.data.getAsJsonArray("coaches").get(1).getAsJsonObject().remove("Birthday");
        MainActivity main = homeWithData();
        assertEquals("张伟 黄海", StartTest.coachNames(main));
    }

    @Test
    public void bannerScrollsWrapsAndOpensItsPage() throws Exception {
        MainActivity main = homeWithData();
        ViewPager pager = main.findViewById(R.id.view_pager);
        // The three pages come from the server's banner data, and the pager starts on page 0.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // 5100 ms of idle time on the main looper moves the pager one step, from page 0 to page 1.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals(1, pager.getCurrentItem());
        // The indicator keeps its page in a private field, which is read by reflection to check
        // that it follows the pager.
        java.lang.reflect.Field page = com.viewpagerindicator.CirclePageIndicator.class.getDeclaredField("mCurrentPage");
        page.setAccessible(true);
        assertEquals(1, page.getInt(main.findViewById(R.id.indicator)));
        // A further 10100 ms is two more steps, 1 to 2 and then 2 to 0, so after the last of the 3
        // pages the pager wraps to the first instead of stopping.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(10100));
        assertEquals(0, pager.getCurrentItem());

        // A throwaway container lets the adapter build page views that can be clicked directly,
        // whatever the pager has laid out itself.
        FrameLayout container = new FrameLayout(main);
        ((View) pager.getAdapter().instantiateItem(container, 0)).performClick();
        Intent web = nextStarted(main);
        assertEquals(MyWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The url extra joins the test server's address to the first banner's page path.
        assertEquals(server.url() + "/page/banner1.html", web.getStringExtra("url"));
        // The second banner has no page.
        ((View) pager.getAdapter().instantiateItem(container, 1)).performClick();
        assertNull(nextStarted(main));
    }

    @Test
    public void recommendedSchoolAndCoachOpenTheirDetails() {
        MainActivity main = homeWithData();
        GridView schools = main.findViewById(R.id.push_school_grid);
        // Position 1 in the recommended schools is school 102, whose id travels in a parcelable
        // under SchoolPrivateData.EXTRA_KEY.
        schools.getAdapter().getView(1, null, schools).performClick();
        Intent school = nextStarted(main);
        assertEquals(SchoolActivity.class.getName(), school.getComponent().getClassName());
        assertEquals("102", ((SchoolPrivateData) school.getParcelableExtra(SchoolPrivateData.EXTRA_KEY)).mSchoolId);

        GridView coaches = main.findViewById(R.id.push_coach_grid);
        coaches.getAdapter().getView(2, null, coaches).performClick();
        Intent coach = nextStarted(main);
        assertEquals(CoachActivity.class.getName(), coach.getComponent().getClassName());
        // The coach at grid position 2 is passed on by name in CoachPrivateData.
        assertEquals("黄海", ((CoachPrivateData) coach.getParcelableExtra(CoachPrivateData.EXTRA_KEY)).mCoachName);
    }

    @Test
    public void policyRowOpensItsPageAndMoreOpensThePolicyList() {
        MainActivity main = homeWithData();
        ListView list = main.findViewById(R.id.push_policy_list);
        View row = list.getAdapter().getView(0, null, list);
        // The first policy row shows its source line.
        assertEquals(View.VISIBLE, row.findViewById(R.id.from).getVisibility());
        row.performClick();
        Intent web = nextStarted(main);
        assertEquals(MyWebViewActivity.class.getName(), web.getComponent().getClassName());
        // A policy row opens the web screen with the server address plus that item's page path.
        assertEquals(server.url() + "/page/info5.html", web.getStringExtra("url"));

        main.findViewById(R.id.btn_more_policy).performClick();
        assertEquals(PolicyActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void examButtonsOpenTheirPagesOnceTheLinksArrived() {
        // Loopback port 1 makes every request fail, so the exam links never arrive and the click
        // below can start nothing.
        NetHelper.SERVERADDR = "http://127.0.0.1:1";
        MainActivity offline = startMain(false);
        waitFor(() -> true);
        offline.findViewById(R.id.btn_teststep).performClick();
        assertNull(nextStarted(offline));

        // The address is set back before the second activity starts so that its requests reach the
        // test server.
        NetHelper.SERVERADDR = server.url();
        MainActivity main = homeWithData();
        main.findViewById(R.id.btn_teststep).performClick();
        // Each exam button opens its own page once the links have come in: the steps page for one,
        // the conditions page for the other.
        assertEquals(server.url() + "/page/kslc.html", nextStarted(main).getStringExtra("url"));
        main.findViewById(R.id.btn_condition).performClick();
        assertEquals(server.url() + "/page/kstj.html", nextStarted(main).getStringExtra("url"));
    }

    @Test
    public void signupAndMoreOpenTheSearch() {
        MainActivity main = homeWithData();
        main.findViewById(R.id.btn_signup).performClick();
        Intent signup = nextStarted(main);
        assertEquals(SearchActivity.class.getName(), signup.getComponent().getClassName());
        // Sign-up opens the search without a mode extra, while the two More buttons pass mode 0
        // for schools and 1 for coaches; the -1 default would show if the extra were missing.
        assertFalse(signup.hasExtra(SearchActivity.SEACHACTIVITY_KEY));
        main.findViewById(R.id.btn_more_school).performClick();
        assertEquals(0, nextStarted(main).getIntExtra(SearchActivity.SEACHACTIVITY_KEY, -1));
        main.findViewById(R.id.btn_more_coach).performClick();
        assertEquals(1, nextStarted(main).getIntExtra(SearchActivity.SEACHACTIVITY_KEY, -1));
    }

    /**
     * Opens the exam-link popup, types the phone and asks for an SMS code, waiting until the
     * server has recorded a code for that number. The send button must be disabled afterwards, and
     * the popup is returned still showing so that the caller can finish the login.
     */
    private PopupWindow requestCode(MainActivity main, String phone) {
        main.findViewById(R.id.btn_raiders).performClick();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        ((EditText) content.findViewById(R.id.phone)).setText(phone);
        content.findViewById(R.id.getCode).performClick();
        waitFor(() -> server.smsCodeFor(phone) != null);
        assertFalse(content.findViewById(R.id.getCode).isClickable());
        return popup;
    }

    @Test
    public void examLinkAsksForAVerifiedPhoneFirst() throws InterruptedException {
        MainActivity main = homeWithData();
        PopupWindow popup = requestCode(main, "13712345678");
        View content = popup.getContentView();
        ((EditText) content.findViewById(R.id.code)).setText(server.smsCodeFor("13712345678"));
        // What dies on another thread (a view touched off the UI thread) ends the app on a phone.
        java.util.List<Throwable> elsewhere = new java.util.concurrent.CopyOnWriteArrayList<Throwable>();
        // The default handler is swapped so that an exception on a background thread is collected
        // rather than lost, and the old one is restored in finally so that later tests keep it.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> elsewhere.add(e));
        Intent[] view = new Intent[1];
        try {
            content.findViewById(R.id.btn_login).performClick();
            // The check ends in the background while the UI thread is idle, as on a phone.
            long end = System.currentTimeMillis() + 10000;
            // Polls the real clock for up to 10 s until the app writes the isChecked file;
            // sleeping here keeps the UI thread idle while the check runs in the background.
            while (!main.getFileStreamPath("isChecked").exists() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            // The extra half second lets background follow-up work finish, so that a late
            // exception lands in elsewhere before the wait.
            Thread.sleep(500);
            // Stops on either a started activity or a caught exception; the one-slot array lets
            // the lambda hand out the intent.
            waitFor(() -> (view[0] = shadowOf(main).getNextStartedActivity()) != null || !elsewhere.isEmpty());
            assertEquals(java.util.Collections.emptyList(), elsewhere);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        // The verified phone number is sent as the IdCard query value of the exam site link.
        assertEquals("http://exam.example/tojgsc.html?IdCard=13712345678", view[0].getDataString());
        assertFalse(popup.isShowing());

        // Afterwards the link opens at once.
        main.findViewById(R.id.btn_raiders).performClick();
        // A second click starts the link at once, with no popup, now that the check has passed.
        assertEquals("http://exam.example/tojgsc.html?IdCard=13712345678", nextStarted(main).getDataString());
    }

    @Test
    public void aWrongCodeIsRefused() {
        MainActivity main = homeWithData();
        PopupWindow popup = requestCode(main, "13712345678");
        ((EditText) popup.getContentView().findViewById(R.id.code)).setText("000000".equals(server.smsCodeFor("13712345678")) ? "111111" : "000000");
        popup.getContentView().findViewById(R.id.btn_login).performClick();
        waitFor(() -> "验证错误！".equals(lastToast()));
        // After the refusal toast the popup stays open and nothing is started.
        assertTrue(popup.isShowing());
        assertNull(nextStarted(main));
    }

    @Test
    public void aNewerVersionIsOffered() {
        MainActivity main = homeWithData();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog text carries the release note from the server's version data.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("新增约车签到"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent download = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The positive button opens the APK link, built from the server address, with ACTION_VIEW.
        assertEquals(server.url() + "/download/qyjp-2.apk", download.getDataString());
    }

    @Test
    public void aFailedVersionCheckOnlyToasts() {
        // Without Version in the data the check fails, so only a toast appears, with no dialog,
        // and the activity lives on.
        server.data.remove("Version");
        MainActivity main = homeWithData();
        waitFor(() -> "获取版本信息失败".equals(lastToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(main);
    }

    @Test
    public void webViewLoadsItsPageAndBackCloses() {
        MainActivity main = homeWithData();
        main.findViewById(R.id.btn_teststep).performClick();
        MyWebViewActivity web = open(nextStarted(main));
        WebView view = web.findViewById(R.id.webview);
        // The web screen loads the url it was given in the intent.
        assertEquals(server.url() + "/page/kslc.html", shadowOf(view).getLastLoadedUrl());
        // The title bar's back view finishes the web screen.
        titleBack(web.findViewById(R.id.title)).performClick();
        assertTrue(web.isFinishing());
    }
}
