/*
 * Exercises the 综合 tab: its grid tiles open article lists, school and coach searches, school and
 * coach detail screens, the photo viewer and the sign-up form, each loading from the test server.
 * tile opens MainActivity, renders a grid cell through the adapter and opens the intent it starts.
 * The list helpers read the pull-to-refresh adapters directly and trim the header and footer
 * items. Tests edit server.data before a screen loads to shape its replies, and read it afterwards
 * to check what a sign-up sent.
 */
package com.zenronor.qyjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenronor.qyjp.coach.CoachPrivateData;
import com.zenronor.qyjp.colligate.CoachActivity;
import com.zenronor.qyjp.colligate.NoticeActivity;
import com.zenronor.qyjp.colligate.PhotoActivity;
import com.zenronor.qyjp.colligate.PolicyActivity;
import com.zenronor.qyjp.colligate.RaidersActivity;
import com.zenronor.qyjp.colligate.SchoolActivity;
import com.zenronor.qyjp.colligate.SearchActivity;
import com.zenronor.qyjp.colligate.SignupActivity;
import com.zenronor.qyjp.colligate.StudentFaqActivity;
import com.zenronor.qyjp.main.MainActivity;
import com.zenronor.qyjp.main.SchoolPrivateData;
import com.zenronor.qyjp.main.ZczxPrivateData;
import com.zenronor.qyjp.web.MyWebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ColligateTest extends AppTestBase {

    /** Opens the 综合 tab and taps tile n, returning the screen it opens. */
    private <T extends Activity> T tile(int n) {
        MainActivity main = startMain(false);
        main.findViewById(R.id.buttom_layout_colligate).performClick();
        waitFor(() -> main.findViewById(R.id.gridview) != null);
        GridView grid = main.findViewById(R.id.gridview);
        // The tile is rendered with no convertView and clicked, which fires its click listener
        // without a layout pass.
        grid.getAdapter().getView(n, null, grid).performClick();
        return open(nextStarted(main));
    }

    static ListAdapter listOf(Activity activity, int id) {
        // The adapter of the inner ListView, header and footer included; it may be null before the
        // first reply.
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView().getAdapter();
    }

    static int count(Activity activity, int id) {
        ListAdapter adapter = listOf(activity, id);
        // A null adapter counts as no items; otherwise header and footer are taken away, so 5
        // items mean 3 articles.
        return adapter == null ? 0 : adapter.getCount() - 2;
    }

    private static String firstTitle(Activity activity) {
        // Item 1 is the first article after the header.
        return ((ZczxPrivateData) listOf(activity, R.id.pull_refresh_list).getItem(1)).mInfoTitle;
    }

    @Test
    public void theArticleTilesOpenTheirOwnLists() {
        // Blanks the icon of info 23, so one notice has no icon to show.
        server.data.getAsJsonArray("infos").get(23).getAsJsonObject().addProperty("InfoIcon", "");
        StudentFaqActivity faq = tile(0);
        waitFor(() -> count(faq, R.id.pull_refresh_list) == 3);
        assertEquals("报名学车需要带什么", firstTitle(faq));
        RaidersActivity raiders = tile(1);
        waitFor(() -> count(raiders, R.id.pull_refresh_list) == 4);
        assertEquals("科目二倒车入库要点", firstTitle(raiders));
        PolicyActivity policy = tile(5);
        waitFor(() -> count(policy, R.id.pull_refresh_list) == 12);
        NoticeActivity notice = tile(6);
        waitFor(() -> count(notice, R.id.pull_refresh_list) == 3);
        assertEquals("元旦期间考场安排通知", firstTitle(notice));

        ListView list = ((PullToRefreshListView) notice.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // A row reused for a notice without an icon drops the icon it showed.
        View reused = list.getAdapter().getView(1, null, list);
        ImageView icon = reused.findViewById(R.id.img);
        waitFor(() -> icon.getDrawable() != null);
        // Binding item 3, the notice without an icon, into the same row view must clear the image
        // loaded for item 1.
        list.getAdapter().getView(3, reused, list);
        assertNull(icon.getDrawable());

        list.getAdapter().getView(1, null, list).performClick();
        Intent web = nextStarted(notice);
        assertEquals(MyWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The page URL is built from the server address.
        assertEquals(server.url() + "/page/info22.html", web.getStringExtra("url"));
    }

    @Test
    public void pullUpLoadsTheNextPageAndPullDownReloadsTheFirst() {
        PolicyActivity policy = tile(5);
        PullToRefreshListView list = policy.findViewById(R.id.pull_refresh_list);
        waitFor(() -> count(policy, R.id.pull_refresh_list) == 12);
        // true loads the next page, taking 12 to 14; the next pull finds no more and leaves 14.
        pull(list, true);
        waitFor(() -> count(policy, R.id.pull_refresh_list) == 14);
        pull(list, true);
        waitFor(() -> "没有更多数据了".equals(lastToast()));
        assertEquals(14, count(policy, R.id.pull_refresh_list));
        // Pull-down reloads only the first page, so the extra two rows go.
        pull(list, false);
        waitFor(() -> count(policy, R.id.pull_refresh_list) == 12);
    }

    private static void search(Activity activity, String keyword) {
        EditText search = activity.findViewById(R.id.search);
        search.setText(keyword);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String names(Activity activity) {
        ListAdapter adapter = listOf(activity, R.id.search_school_list);
        StringBuilder sb = new StringBuilder();
        // Items 0 and count - 1 are the header and footer and are skipped; each item is a school
        // or a coach depending on the mode, and the names are joined with spaces.
        for (int i = 1; adapter != null && i < adapter.getCount() - 1; i++) {
            Object item = adapter.getItem(i);
            sb.append(item instanceof SchoolPrivateData ? ((SchoolPrivateData) item).mSchoolName
                    : ((CoachPrivateData) item).mCoachName).append(' ');
        }
        return sb.toString().trim();
    }

    private static View row(Activity activity, int position) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.search_school_list)).getRefreshableView();
        // position counts rows from 0; the +1 skips the header item.
        return list.getAdapter().getView(position + 1, null, list);
    }

    @Test
    public void schoolSearchByNameAndAreaOpensTheSchool() {
        SearchActivity search = tile(2);
        waitFor(() -> names(search).equals("清远安达驾校 清新通达驾校 英德顺风驾校"));
        search(search, "通达");
        waitFor(() -> names(search).equals("清新通达驾校"));
        // Cleared, the box lists every school again, and a pull keeps it so.
        ((EditText) search.findViewById(R.id.search)).setText("");
        waitFor(() -> names(search).equals("清远安达驾校 清新通达驾校 英德顺风驾校"));
        ListAdapter cleared = listOf(search, R.id.search_school_list);
        pull((PullToRefreshListView) search.findViewById(R.id.search_school_list), false);
        // The pull installs a new adapter; waiting for it makes sure the reload has finished
        // before the names are read.
        waitFor(() -> listOf(search, R.id.search_school_list) != cleared);
        assertEquals("清远安达驾校 清新通达驾校 英德顺风驾校", names(search));
        // Switches the search type before the keyword is sent.
        search.findViewById(R.id.button_viewtype).performClick();
        search(search, "英德");
        waitFor(() -> names(search).equals("英德顺风驾校"));

        row(search, 0).performClick();
        Intent school = nextStarted(search);
        assertEquals(SchoolActivity.class.getName(), school.getComponent().getClassName());
        assertEquals("103", ((SchoolPrivateData) school.getParcelableExtra(SchoolPrivateData.EXTRA_KEY)).mSchoolId);

        // The title's right button switches to the coach search.
        ((com.zenronor.qyjp.main.TitleBar) search.findViewById(R.id.title)).getRightView().performClick();
        // In coach mode the list first shows one coach; an empty search then lists all four.
        waitFor(() -> names(search).equals("周杰"));
        search(search, "");
        waitFor(() -> names(search).equals("张伟 刘芳 黄海 周杰"));
    }

    @Test
    public void coachSearchOpensTheCoach() {
        // Tile 3 opens the search already in coach mode.
        SearchActivity search = tile(3);
        waitFor(() -> names(search).equals("张伟 刘芳 黄海 周杰"));
        search(search, "刘");
        waitFor(() -> names(search).equals("刘芳"));
        row(search, 0).performClick();
        Intent coach = nextStarted(search);
        assertEquals(CoachActivity.class.getName(), coach.getComponent().getClassName());
        assertEquals("202", ((CoachPrivateData) coach.getParcelableExtra(CoachPrivateData.EXTRA_KEY)).mCoachId);
    }

    @Test
    public void anEmptySearchSaysSo() {
        // Tile 4 opens a search as well; an unmatched keyword gives a toast instead of rows.
        SearchActivity search = tile(4);
        waitFor(() -> !names(search).isEmpty());
        search(search, "不存在的驾校");
        waitFor(() -> "没有搜索到相关数据".equals(lastToast()));
    }

    private SchoolActivity schoolScreen(String id) {
        // Picks the school with that SchoolId from the server data (the last match if several,
        // null if none) and sends it as the parcelable extra, built through org.json because
        // fromJsonObject takes a JSONObject.
        JsonObject school = null;
        for (com.google.gson.JsonElement e : server.data.getAsJsonArray("schools")) {
            if (e.getAsJsonObject().get("SchoolId").getAsString().equals(id)) {
                school = e.getAsJsonObject();
            }
        }
        Intent intent = new Intent().setClassName("com.zenronor.qyjp", SchoolActivity.class.getName())
                .putExtra(SchoolPrivateData.EXTRA_KEY, SchoolPrivateData.fromJsonObject(toJson(school)));
        return open(intent);
    }

    static org.json.JSONObject toJson(JsonObject o) {
        try {
            // Converts Gson to org.json by serializing and parsing again; a parse failure becomes
            // an AssertionError, so callers need not declare JSONException.
            return new org.json.JSONObject(o.toString());
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void schoolDetailShowsItsClassesAndLinks() {
        SchoolActivity school = schoolScreen("101");
        LinearLayout classes = school.findViewById(R.id.master_layout);
        // School 101 has two classes in the test data.
        waitFor(() -> classes.getChildCount() == 2);
        assertEquals("清远安达驾校", ((TextView) school.findViewById(R.id.school)).getText().toString());
        assertEquals("C1普通班 3800元", ((TextView) classes.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // While classes are listed, the lone signup button is hidden and each class row carries
        // its own.
        assertEquals(View.GONE, school.findViewById(R.id.signup).getVisibility());

        school.findViewById(R.id.callno_layout).performClick();
        Intent call = nextStarted(school);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0763-3311000", call.getDataString());
        school.findViewById(R.id.schoolcontext_layout).performClick();
        assertEquals(server.url() + "/page/school101.html", nextStarted(school).getStringExtra("url"));
        school.findViewById(R.id.image).performClick();
        Intent photo = nextStarted(school);
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(server.url() + "/img/school101.png", photo.getStringExtra("photo"));

        // The second class's signup passes that class's ClassId.
        classes.getChildAt(1).findViewById(R.id.signup).performClick();
        Intent signup = nextStarted(school);
        assertEquals(SignupActivity.class.getName(), signup.getComponent().getClassName());
        assertEquals("402", signup.getStringExtra("ClassId"));
    }

    @Test
    public void aSchoolWithoutClassesOrPictureShowsTheLoneSignup() {
        // School 103 has no classes and no picture.
        SchoolActivity school = schoolScreen("103");
        waitFor(() -> school.findViewById(R.id.signup).getVisibility() == View.VISIBLE);
        assertEquals(0, ((LinearLayout) school.findViewById(R.id.master_layout)).getChildCount());
        // Without a picture the image gets no click listener.
        assertFalse(school.findViewById(R.id.image).hasOnClickListeners());
        school.findViewById(R.id.signup).performClick();
        Intent signup = nextStarted(school);
        assertEquals("103", signup.getStringExtra("SchoolId"));
        // ClassId is sent empty when the sign-up is for the school as a whole.
        assertEquals("", signup.getStringExtra("ClassId"));
    }

    @Test
    public void coachDetailShowsTheClassesOfItsSchool() {
        SearchActivity search = tile(3);
        waitFor(() -> !names(search).isEmpty());
        row(search, 0).performClick();
        CoachActivity coach = open(nextStarted(search));
        LinearLayout classes = coach.findViewById(R.id.master_layout);
        waitFor(() -> classes.getChildCount() == 2);
        assertEquals("张伟", ((TextView) coach.findViewById(R.id.coach_name)).getText().toString());
        assertEquals("清远安达驾校", ((TextView) coach.findViewById(R.id.coach_school)).getText().toString());
        // A row reused for 刘芳, who has no picture, drops the photo it showed.
        ListView rows = ((PullToRefreshListView) search.findViewById(R.id.search_school_list)).getRefreshableView();
        View reused = row(search, 0);
        ImageView photo = reused.findViewById(R.id.img);
        // Waits until the first row's photo has replaced the default drawable.
        waitFor(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.img_nullphoto);
        // Binding adapter item 2, the second coach, into the same row view must put the default
        // photo back.
        rows.getAdapter().getView(2, reused, rows);
        assertEquals("刘芳", ((TextView) reused.findViewById(R.id.name)).getText().toString());
        assertEquals(R.drawable.img_nullphoto, shadowOf(photo.getDrawable()).getCreatedFromResId());
        // 刘芳 has no picture: the default stays and the tap does nothing.
        search(search, "刘");
        waitFor(() -> names(search).equals("刘芳"));
        row(search, 0).performClick();
        CoachActivity liu = open(nextStarted(search));
        assertFalse(liu.findViewById(R.id.image).hasOnClickListeners());
    }

    @Test
    public void photoShowsThePictureAndToastsWhenItCannotLoad() {
        Intent intent = new Intent().setClassName("com.zenronor.qyjp", PhotoActivity.class.getName());
        // A reachable picture hides the loading view and shows the image, and the screen stays
        // open.
        PhotoActivity ok = open(new Intent(intent).putExtra("photo", server.url() + "/img/school101.png"));
        waitFor(() -> ok.findViewById(R.id.loading).getVisibility() == View.GONE
                && ((android.widget.ImageView) ok.findViewById(R.id.image)).getDrawable() != null);
        assertFalse(ok.isFinishing());

        // No toast has been shown yet, so the next one must come from the failed load.
        assertNull(lastToast());
        open(new Intent(intent).putExtra("photo", server.url() + "/missing.jpg"));
        waitFor(() -> lastToast() != null);
    }

    private SignupActivity signupFromSchoolRow() {
        // Opens sign-up from the second school row's own button, so the form carries that school's
        // id, 102 in the checks.
        SearchActivity search = tile(2);
        waitFor(() -> !names(search).isEmpty());
        row(search, 1).findViewById(R.id.signup).performClick();
        return open(nextStarted(search));
    }

    @Test
    public void signupIsSentAndConfirmed() throws Exception {
        SignupActivity signup = signupFromSchoolRow();
        ((EditText) signup.findViewById(R.id.name)).setText("林一");
        ((EditText) signup.findViewById(R.id.phone)).setText("13600000001");
        // woman is sent as Sex 0.
        signup.findViewById(R.id.woman).performClick();
        // One tap on incrnum makes ApplyCount 2.
        signup.findViewById(R.id.incrnum).performClick();
        ((EditText) signup.findViewById(R.id.remark)).setText("周末学车");
        signup.findViewById(R.id.signup).performClick();

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm dialog uses its own layout, so its yes button is found by id in the window.
        confirm.getWindow().findViewById(R.id.btn_yes).performClick();
        waitFor(() -> server.data.has("applies"));
        JsonObject apply = server.data.getAsJsonArray("applies").get(0).getAsJsonObject();
        assertEquals("102", apply.get("SchoolId").getAsString());
        assertEquals("林一", apply.get("StuName").getAsString());
        assertEquals("0", apply.get("Sex").getAsString());
        assertEquals("2", apply.get("ApplyCount").getAsString());
        assertEquals("周末学车", apply.get("Remark").getAsString());

        // The success dialog replaces the confirm dialog as the latest one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("恭喜,报名成功!", shadowOf(done).getTitle().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(signup::isFinishing);

        // Left while the sign-up is on its way, the screen is sent no dialog when it is done.
        org.robolectric.android.controller.ActivityController<SignupActivity> left =
                org.robolectric.Robolectric.buildActivity(SignupActivity.class, signup.getIntent()).setup();
        ((EditText) left.get().findViewById(R.id.name)).setText("林二");
        ((EditText) left.get().findViewById(R.id.phone)).setText("13600000002");
        left.get().findViewById(R.id.signup).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        again.getWindow().findViewById(R.id.btn_yes).performClick();
        left.pause().stop().destroy();
        waitFor(() -> server.data.getAsJsonArray("applies").size() == 2);
        Thread.sleep(300);
        waitFor(() -> true);
        // The latest dialog is still the confirm dialog, so the finished request opened no new
        // dialog on the destroyed screen.
        assertEquals(again, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void signupChecksTheFormAndReportsARefusal() {
        SignupActivity signup = signupFromSchoolRow();
        // The form is checked before any dialog: the name first, then the phone.
        signup.findViewById(R.id.signup).performClick();
        assertEquals("请输入您的姓名", lastToast());
        ((EditText) signup.findViewById(R.id.name)).setText("林一");
        signup.findViewById(R.id.signup).performClick();
        assertEquals("请输入您的手机号码", lastToast());

        ((EditText) signup.findViewById(R.id.phone)).setText("abc");
        signup.findViewById(R.id.signup).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_yes).performClick();
        waitFor(() -> "抱歉，报名失败！".equals(lastToast()));
        assertFalse(signup.isFinishing());
        assertFalse(server.data.has("applies"));
    }
}
