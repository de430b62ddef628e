/*
 * Runs the "mine" tab: logging in as student, coach or school, each role's menu, fast login,
 * restoring or expiring a saved login, the feedback badge and list, password change, help and
 * about, logout and the avatar. Tests drive the screens through loginAs, mineTab, menu, menuRow,
 * child, open and back, and set up each case by editing the local server's JSON in server.data.
 * Several tests log out with logoutByButton so that the next loginAs starts from the logged-out
 * header.
 */
package com.zenronor.qyjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.chat.EMClient;
import com.zenronor.qyjp.AfterLoginPublic.XNXConversationListActivity;
import com.zenronor.qyjp.badgeview.BadgeView;
import com.zenronor.qyjp.colligate.PhotoActivity;
import com.zenronor.qyjp.feedback.FeedEditActivity;
import com.zenronor.qyjp.feedback.FeedbackAcitivity;
import com.zenronor.qyjp.help.HelpActivity;
import com.zenronor.qyjp.login.LoginActivity;
import com.zenronor.qyjp.main.MainActivity;
import com.zenronor.qyjp.main.MessageData;
import com.zenronor.qyjp.mine.AboutActivity;
import com.zenronor.qyjp.mine.MessageActivity;
import com.zenronor.qyjp.mine.PasswordAcitivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

public class MineTest extends AppTestBase {

    /**
     * Reads the name shown in the header, which tells which profile is on screen.
     */
    static String name(MainActivity main) {
        return ((TextView) main.findViewById(R.id.edit_login_name)).getText().toString();
    }

    /**
     * Logs out through the header button: checks the confirm text, confirms, and waits until the
     * login button shows again, the logged-out state that the next loginAs expects.
     */
    static void logoutByButton(MainActivity main) {
        main.findViewById(R.id.btn_logout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定需要退出登录？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.findViewById(R.id.btn_login).getVisibility() == View.VISIBLE);
    }

    @Test
    public void eachRoleLogsInAndGetsItsMenu() {
        MainActivity student = loginAs(R.id.student, "xueyuan01", "123456");
        assertEquals("陈小明", name(student));
        // The student menu lists every row in order, including the divider row, which menu reports
        // as 分割线.
        assertEquals(Arrays.asList("我的基本信息", "我的学时查询", "学员学习进度", "预约学车", "约车查询", "我的教练/客服",
                "修改密码", "分割线", "系统帮助", "投诉建议", "关于我们", "退出登录"), menu(student));
        assertEquals(View.VISIBLE, student.findViewById(R.id.btn_logout).getVisibility());
        logoutByButton(student);

        MainActivity coach = loginAs(R.id.coach, "jiaolian01", "123456");
        assertEquals("张伟", name(coach));
        // The coach and school menus are checked only by their first row and by the role-specific
        // rows they contain.
        assertEquals("我的基本信息", menu(coach).get(0));
        assertTrue(menu(coach).contains("我的排班"));
        logoutByButton(coach);

        MainActivity school = loginAs(R.id.school, "jiaxiao01", "123456");
        assertEquals("清远安达驾校", name(school));
        assertTrue(menu(school).containsAll(Arrays.asList("教练情况查询", "车辆情况查询", "驾校客服系统")));
    }

    @Test
    public void aWrongPasswordOrAnEmptyAccountIsRefused() {
        MainActivity main = mineTab();
        main.findViewById(R.id.btn_login).performClick();
        LoginActivity login = child(main);
        login.findViewById(R.id.btn_login).performClick();
        // An empty account is refused with a toast read without waiting, so this check runs before
        // any server request.
        assertEquals("账号为空", lastToast());
        ((EditText) login.findViewById(R.id.account)).setText("xueyuan01");
        ((EditText) login.findViewById(R.id.password)).setText("654321");
        login.findViewById(R.id.btn_login).performClick();
        // A wrong password is refused after the server reply, and the login screen stays open.
        waitFor(() -> "密码错误".equals(lastToast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void fastLoginUsesTheSavedAccountAndRole() {
        // Logs in as the school and out again, which leaves that account saved for fast login.
        logoutByButton(loginAs(R.id.school, "jiaxiao01", "123456"));
        // Another role touched before the fast login does not change the saved one.
        for (int time = 0; time < 2; time++) {
            MainActivity main = mineTab();
            main.findViewById(R.id.btn_login).performClick();
            LoginActivity login = child(main);
            // The saved role is preselected.
            assertEquals(R.id.school, ((RadioGroup) login.findViewById(R.id.login_type)).getCheckedRadioButtonId());
            // Student is picked on screen, yet fast login still signs in the saved school account,
            // as the shown name proves.
            login.findViewById(R.id.student).performClick();
            login.findViewById(R.id.btn_fast_login).performClick();
            waitFor(login::isFinishing);
            back(main, login);
            waitFor(() -> "清远安达驾校".equals(name(main)));
            logoutByButton(main);
        }
    }

    @Test
    public void aLoggedInStartRestoresTheProfileAndAnExpiredOneAsksToLogInAgain() throws Exception {
        // forgetStarted drops the recorded intents, so that later checks see only new starts.
        forgetStarted(loginAs(R.id.coach, "jiaolian01", "123456"));
        // With the server gone the cached profile still shows.
        server.stop();
        MainActivity offline = mineTab();
        assertEquals("张伟", name(offline));
        assertTrue(menu(offline).contains("我的排班"));

        startServer();
        // After the restart the coach is renamed on the server, and the new tab replaces the kept
        // name once the fresh reply arrives.
        server.data.getAsJsonArray("coaches").get(0).getAsJsonObject().addProperty("CoachName", "张大伟");
        MainActivity again = mineTab();
        waitFor(() -> "张大伟".equals(name(again)));

        // The account is gone on the server: the next start clears the login and asks again,
        // with the coach role chosen.
        server.data.getAsJsonArray("logins").remove(2);
        forgetStarted(again);
        MainActivity expired = mineTab();
        Intent[] relogin = new Intent[1];
        waitFor(() -> (relogin[0] = shadowOf(expired).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), relogin[0].getComponent().getClassName());
        // Type 3 is the coach role, and LoginActivity preselects the coach button from it.
        assertEquals(3, relogin[0].getIntExtra("type", 0));
        assertEquals(View.VISIBLE, expired.findViewById(R.id.btn_login).getVisibility());
        LoginActivity login = open(relogin[0]);
        assertEquals(R.id.coach, ((RadioGroup) login.findViewById(R.id.login_type)).getCheckedRadioButtonId());
    }

    /**
     * The BadgeView is kept as the tag of the row's title view, so it is read from the tag and not
     * found as a child view.
     */
    static BadgeView badge(MainActivity main, String row) {
        return (BadgeView) menuRow(main, row).findViewById(R.id.title).getTag();
    }

    /**
     * Rebuilds the feedback array: entries of other users are kept, every entry of userId is
     * dropped, then count copies of the old first entry are added with ids x0, x1 and so on and
     * UserRead 1. The copies come from the old array, which is only replaced at the end, so count
     * 0 leaves the user with no feedback at all.
     */
    private void setUnread(String userId, int count) {
        com.google.gson.JsonArray all = new com.google.gson.JsonArray();
        for (com.google.gson.JsonElement e : server.data.getAsJsonArray("feedback")) {
            if (!e.getAsJsonObject().get("UserId").getAsString().equals(userId)) {
                all.add(e);
            }
        }
        for (int i = 0; i < count; i++) {
            JsonObject f = server.data.getAsJsonArray("feedback").get(0).getAsJsonObject().deepCopy();
            f.addProperty("FeedbackId", "x" + i);
            f.addProperty("UserId", userId);
            f.addProperty("UserRead", 1);
            all.add(f);
        }
        server.data.add("feedback", all);
    }

    @Test
    public void theFeedbackBadgeCountsUnreadReplies() {
        MainActivity main = loginAs(R.id.student, "xueyuan01", "123456");
        assertEquals(View.VISIBLE, badge(main, "投诉建议").getVisibility());
        assertEquals("1", badge(main, "投诉建议").getText().toString());

        // User 301 is this student; with no unread replies the badge hides.
        setUnread("301", 0);
        pull((PullToRefreshListView) main.findViewById(R.id.mine_list), false);
        waitFor(() -> badge(main, "投诉建议").getVisibility() == View.GONE);

        // 120 unread replies exceed the badge's limit, so it shows 99+ and not the number.
        setUnread("301", 120);
        pull((PullToRefreshListView) main.findViewById(R.id.mine_list), false);
        waitFor(() -> "99+".equals(badge(main, "投诉建议").getText().toString()));
    }

    private static String feedbackRow(FeedbackAcitivity feedback, int position, int id) {
        android.widget.ListView list = ((PullToRefreshListView) feedback.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Position + 1 skips the header row that the pull-to-refresh list puts first, so entry 0
        // is at adapter position 1.
        return ((TextView) list.getAdapter().getView(position + 1, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void feedbackIsListedReadAndAdded() {
        MainActivity main = loginAs(R.id.student, "xueyuan01", "123456");
        menuRow(main, "投诉建议").performClick();
        FeedbackAcitivity feedback = child(main);
        waitFor(() -> ColligateTest.count(feedback, R.id.pull_refresh_list) == 2);
        assertEquals("周末能否加开练车时段", feedbackRow(feedback, 0, R.id.title));
        assertEquals("未读", feedbackRow(feedback, 0, R.id.status));
        assertEquals("已读", feedbackRow(feedback, 1, R.id.status));

        // Opening the unread reply shows it and marks it read.
        android.widget.ListView list = ((PullToRefreshListView) feedback.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        list.getAdapter().getView(1, null, list).performClick();
        Intent message = nextStarted(feedback);
        assertEquals(MessageActivity.class.getName(), message.getComponent().getClassName());
        MessageActivity shown = open(message);
        assertEquals("已增加周六下午两个时段。", ((TextView) shown.findViewById(R.id.reply)).getText().toString());
        waitFor(() -> "已读".equals(feedbackRow(feedback, 0, R.id.status)));
        // Opening the reply sets the server's UserRead for that entry to 2, and the row then reads
        // 已读.
        assertEquals(2, server.data.getAsJsonArray("feedback").get(0).getAsJsonObject().get("UserRead").getAsInt());

        // Returning reloads the badge.
        feedback.finish();
        back(main, feedback);
        waitFor(() -> badge(main, "投诉建议").getVisibility() == View.GONE);

        // A new entry from the title's right text, then listed on the next pull.
        FeedbackAcitivity again = (FeedbackAcitivity) open(new Intent(feedback.getIntent()));
        ((com.zenronor.qyjp.main.TitleBar) again.findViewById(R.id.title)).getRightView().performClick();
        FeedEditActivity edit = open(nextStarted(again));
        // Send is refused with an empty title, then again with a title but no content; the screen
        // stays open both times.
        edit.findViewById(R.id.sent).performClick();
        assertFalse(edit.isFinishing());
        ((EditText) edit.findViewById(R.id.feedback_title)).setText("希望增加夜间练车");
        edit.findViewById(R.id.sent).performClick();
        assertFalse(edit.isFinishing());
        ((EditText) edit.findViewById(R.id.content)).setText("白天上班没有时间。");
        ((Spinner) edit.findViewById(R.id.spinner1)).setSelection(3);
        edit.findViewById(R.id.sent).performClick();
        waitFor(edit::isFinishing);
        // The new entry sits first in the server array and, after the pull, first in the list with
        // status 待处理.
        JsonObject added = server.data.getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals("希望增加夜间练车", added.get("Title").getAsString());
        assertEquals(4, added.get("FeedbackType").getAsInt());
        pull((PullToRefreshListView) again.findViewById(R.id.pull_refresh_list), false);
        waitFor(() -> ColligateTest.count(again, R.id.pull_refresh_list) == 3);
        assertEquals("希望增加夜间练车", feedbackRow(again, 0, R.id.title));
        assertEquals("待处理", feedbackRow(again, 0, R.id.status));
    }

    /**
     * Fills the old, new and repeated password fields and submits.
     */
    private static void typePasswords(PasswordAcitivity screen, String old, String neu, String repeat) {
        ((EditText) screen.findViewById(R.id.old_pwd)).setText(old);
        ((EditText) screen.findViewById(R.id.new_pwd)).setText(neu);
        ((EditText) screen.findViewById(R.id.repeat_new_pwd)).setText(repeat);
        screen.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void passwordChangeNeedsTheOldPasswordAndTheNextLoginTheNewOne() {
        MainActivity main = loginAs(R.id.coach, "jiaolian01", "123456");
        menuRow(main, "修改密码").performClick();
        PasswordAcitivity screen = child(main);
        // A repeat that doesn't match is refused locally, so its toast is read without waiting.
        typePasswords(screen, "123456", "abc123", "abc124");
        assertEquals("两次数据的新密码不一致", lastToast());
        typePasswords(screen, "000000", "abc123", "abc123");
        // A wrong old password is answered by the server; the wait accepts any other toast because
        // its text isn't fixed here.
        waitFor(() -> lastToast() != null && !lastToast().equals("两次数据的新密码不一致"));
        assertFalse(screen.isFinishing());
        typePasswords(screen, "123456", "abc123", "abc123");
        waitFor(() -> "修改密码成功".equals(lastToast()));
        // After success the screen closes with a delay, which 2 s of looper idle time lets pass.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());

        logoutByButton(main);
        // The changed password is needed on the next login.
        MainActivity relogin = loginAs(R.id.coach, "jiaolian01", "abc123");
        assertEquals("张伟", name(relogin));
    }

    @Test
    public void helpAndAboutOpen() {
        MainActivity main = mineTab();
        menuRow(main, "系统帮助").performClick();
        HelpActivity help = child(main);
        LinearLayout rows = help.findViewById(R.id.combo_info_container_linear);
        // Help builds 16 rows; the first section starts expanded and the third row's section
        // starts collapsed.
        assertEquals(16, rows.getChildCount());
        View first = rows.getChildAt(0).findViewById(R.id.combo_products_container);
        View second = rows.getChildAt(2).findViewById(R.id.combo_products_container);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(View.GONE, second.getVisibility());
        rows.getChildAt(2).findViewById(R.id.combo_title_container).performClick();
        assertEquals(View.VISIBLE, second.getVisibility());
        // Each title toggles only its own section: opening the third leaves the first open, and
        // clicking the first then closes it.
        assertEquals(View.VISIBLE, first.getVisibility());
        rows.getChildAt(0).findViewById(R.id.combo_title_container).performClick();
        assertEquals(View.GONE, first.getVisibility());

        menuRow(main, "关于我们").performClick();
        AboutActivity about = open(nextStarted(main));
        assertTrue(((TextView) about.findViewById(R.id.about_context)).getText().length() > 0);
    }

    @Test
    public void logoutByTheMenuRowIsNotRestoredAtTheNextStart() {
        MainActivity main = loginAs(R.id.student, "xueyuan01", "123456");
        // Waits until the chat client is signed in as the student, so the menu logout has a chat
        // session to end.
        waitFor(() -> ChatTest.STUDENT_CHAT.equals(EMClient.getInstance().getCurrentUser()));
        menuRow(main, "退出登录").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.findViewById(R.id.btn_login).getVisibility() == View.VISIBLE);
        // Logged out, the menu keeps only help and about, and a fresh start stays that way.
        assertEquals(Arrays.asList("系统帮助", "关于我们"), menu(main));

        MainActivity again = mineTab();
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_login).getVisibility());
        assertEquals(Arrays.asList("系统帮助", "关于我们"), menu(again));

        // The row ends the chat session too: the next user's chat login goes through.
        MainActivity coach = loginAs(R.id.coach, "jiaolian01", "123456");
        // The coach's chat login goes through after the student's session ended, and the coach's
        // chat row then opens the conversation list.
        waitFor(() -> ChatTest.COACH_CHAT.equals(EMClient.getInstance().getCurrentUser()));
        forgetStarted(coach);
        menuRow(coach, "我的学员/客服").performClick();
        assertEquals(XNXConversationListActivity.class.getName(), nextStarted(coach).getComponent().getClassName());
    }

    @Test
    public void theAvatarOpensThePhoto() {
        MainActivity main = loginAs(R.id.student, "xueyuan01", "123456");
        main.findViewById(R.id.btn_login_img).performClick();
        Intent photo = nextStarted(main);
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        // The photo extra is the student's avatar path under the server address.
        assertEquals(server.url() + "/img/stu301.png", photo.getStringExtra("photo"));
    }
}
