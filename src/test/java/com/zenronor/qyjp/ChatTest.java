/*
 * Drives the chat features through the app's own screens: role login, the conversation list opened
 * from the 我的 menu, the contact list, sending a message, and the unread badges. Each test logs in
 * with AppTestBase.loginAs and then waits until EMClient reports the expected chat user, because
 * the chat login finishes after the app login. The helpers read screens as a user sees them: a
 * TitleBar's title, list positions shifted past header views, and the message list's row count.
 * Chat state persists through EMClient across logins within a test, which lets a message sent by
 * one role be read as unread by another.
 */
package com.zenronor.qyjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.chat.EMClient;
import com.zenronor.qyjp.AfterLoginPublic.XNXChatActivity;
import com.zenronor.qyjp.AfterLoginPublic.XNXConversationListActivity;
import com.zenronor.qyjp.AfterLoginPublic.XNXMyChatMembersActivity;
import com.zenronor.qyjp.Utils.XNXChatUtils;
import com.zenronor.qyjp.main.MainActivity;
import com.zenronor.qyjp.main.TitleBar;

import org.junit.Test;

public class ChatTest extends AppTestBase {

    /**
     * Chat user names that the student and coach logins below must end up with; loggedInToChat
     * waits for them.
     */
    static final String STUDENT_CHAT = "441802200001010315";
    static final String COACH_CHAT = "441802198005120011";

    private static MainActivity loggedInToChat(int role, String account, String chatName) {
        MainActivity main = loginAs(role, account, "123456");
        // loginAs returns once the 我的 tab shows the name, and the chat login can still be running,
        // so this waits until EMClient reports the chat user.
        waitFor(() -> chatName.equals(EMClient.getInstance().getCurrentUser()));
        return main;
    }

    /**
     * Returns the text of the first TextView child that is not the right-hand button, or null when
     * the bar has none.
     */
    private static String title(android.app.Activity screen) {
        TitleBar bar = screen.findViewById(R.id.title);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof android.widget.TextView && bar.getChildAt(i).getId() != R.id.btn_right_in_title_bar) {
                return ((android.widget.TextView) bar.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    private static ListView members(XNXMyChatMembersActivity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    private static XNXChatActivity tapMember(XNXMyChatMembersActivity screen, int member) {
        ListView list = members(screen);
        // Member indexes skip header views: member 1 under one header is list position 2.
        int position = member + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent chat = nextStarted(screen);
        // Opening a contact must start a chat whose chatType extra is 1; a missing extra reads as
        // 0 and fails here.
        assertEquals(1, chat.getIntExtra("chatType", 0));
        return open(chat);
    }

    private static int chatRows(XNXChatActivity chat) {
        return ((ListView) chat.findViewById(R.id.message_list)).getAdapter().getCount();
    }

    @Test
    public void theChatRowWaitsForTheChatLoginThenOpensTheConversations() throws Exception {
        // 李小红's chat account exists with another password: her chat login is refused, and
        // the row keeps saying that it is logging in.
        EMClient.getInstance().createAccount("441802200102020326", "other1");
        MainActivity refused = loginAs(R.id.student, "xueyuan02", "123456");
        // The sleep gives the refused chat login time to answer, and waitFor with a condition that
        // already holds only idles the main looper once, delivering its callbacks.
        Thread.sleep(300);
        waitFor(() -> true);
        assertNull(EMClient.getInstance().getCurrentUser());
        menuRow(refused, "我的教练/客服").performClick();
        assertTrue(lastToast().startsWith("登陆好友系统中"));
        MineTest.logoutByButton(refused);

        MainActivity main = loggedInToChat(R.id.student, "xueyuan01", STUDENT_CHAT);
        assertEquals(0, XNXChatUtils.getAllMsgUnreadCount());
        assertEquals(View.GONE, MineTest.badge(main, "我的教练/客服").getVisibility());
        // Clears earlier starts, so the next nextStarted returns the screen opened by this tap and
        // not one left from the login.
        forgetStarted(main);
        menuRow(main, "我的教练/客服").performClick();
        assertEquals(XNXConversationListActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // A refresh logs in again while the session is still open: the row still opens.
        server.data.getAsJsonArray("students").get(0).getAsJsonObject().addProperty("StuName", "陈明");
        // A pull down runs the 我的 refresh, which logs in again; the changed name shows when that
        // refresh has finished.
        pull((PullToRefreshListView) main.findViewById(R.id.mine_list), false);
        waitFor(() -> "陈明".equals(MineTest.name(main)));
        Thread.sleep(300);
        waitFor(() -> true);
        menuRow(main, "我的教练/客服").performClick();
        assertEquals(XNXConversationListActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void aStudentWritesToTheCoachWhoSeesItUnreadUntilOpened() {
        MainActivity student = loggedInToChat(R.id.student, "xueyuan01", STUDENT_CHAT);
        menuRow(student, "我的教练/客服").performClick();
        XNXConversationListActivity conversations = open(nextStarted(student));
        ((TitleBar) conversations.findViewById(R.id.title)).getRightView().performClick();
        XNXMyChatMembersActivity contacts = open(nextStarted(conversations));
        // Waits for two members, counting the header and footer views the list adds.
        waitFor(() -> members(contacts).getAdapter().getCount() == 2 + members(contacts).getHeaderViewsCount() + members(contacts).getFooterViewsCount());
        // For a student the contact list has no search bar, unlike the school list below.
        assertEquals(View.GONE, contacts.findViewById(R.id.search_bar_layout).getVisibility());

        // The customer service comes first, then the coach.
        XNXChatActivity chat = tapMember(contacts, 1);
        assertEquals(COACH_CHAT, chat.getIntent().getStringExtra("userId"));
        waitFor(() -> chat.findViewById(R.id.message_list) != null);
        assertEquals("张伟", title(chat));
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("张教练您好，明天能练车吗？");
        chat.findViewById(R.id.btn_send).performClick();
        // One sent message makes one row, and the input is emptied afterwards.
        assertEquals(1, chatRows(chat));
        assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());

        // Logging out ends the chat session too, so the coach can log in to chat on the same
        // client.
        MineTest.logoutByButton(student);
        assertNull(EMClient.getInstance().getCurrentUser());

        MainActivity coach = loggedInToChat(R.id.coach, "jiaolian01", COACH_CHAT);
        // Both the text and the visibility are waited on, because the badge can show its count
        // before it becomes visible or the other way round.
        waitFor(() -> "1".equals(MineTest.badge(coach, "我的学员/客服").getText().toString())
                && MineTest.badge(coach, "我的学员/客服").getVisibility() == View.VISIBLE);

        forgetStarted(coach);
        menuRow(coach, "我的学员/客服").performClick();
        XNXConversationListActivity list = open(nextStarted(coach));
        ListView rows = list.findViewById(R.id.list);
        // The coach has exactly one conversation, with the student, whose last message and unread
        // count of 1 are shown.
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("陈小明", CoachTest.text(row, R.id.name));
        assertEquals("张教练您好，明天能练车吗？", CoachTest.text(row, R.id.message));
        assertEquals("1", CoachTest.text(row, R.id.unread_msg_number));

        rows.performItemClick(row, 0, 0);
        Intent open = nextStarted(list);
        assertEquals(STUDENT_CHAT, open.getStringExtra("userId"));
        XNXChatActivity read = open(open);
        // Opening the chat loads the one message and marks it read, which brings the total unread
        // count to 0.
        waitFor(() -> read.findViewById(R.id.message_list) != null && chatRows(read) == 1);
        assertEquals(0, XNXChatUtils.getAllMsgUnreadCount());
        // The badge is redrawn only when the menu refreshes, so a pull down is needed before it
        // hides.
        pull((PullToRefreshListView) coach.findViewById(R.id.mine_list), false);
        waitFor(() -> MineTest.badge(coach, "我的学员/客服").getVisibility() == View.GONE);
    }

    @Test
    public void theSchoolSearchesItsMembersAndChatsWithOne() {
        // A school account logs in to chat under its own chat name rather than an account id.
        MainActivity school = loggedInToChat(R.id.school, "jiaxiao01", "qyad_kefu101");
        menuRow(school, "驾校客服系统").performClick();
        XNXConversationListActivity conversations = open(nextStarted(school));
        ((TitleBar) conversations.findViewById(R.id.title)).getRightView().performClick();
        XNXMyChatMembersActivity contacts = open(nextStarted(conversations));
        ListView list = members(contacts);
        // The school sees five members before filtering, with header and footer views not counted.
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 5);
        EditText query = contacts.findViewById(R.id.query);
        query.setText("李");
        // The filter runs when the keyboard's done action is sent, not on each typed character.
        query.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        // After filtering, the single match is member 0.
        XNXChatActivity chat = tapMember(contacts, 0);
        assertEquals("441802200102020326", chat.getIntent().getStringExtra("userId"));
    }
}
