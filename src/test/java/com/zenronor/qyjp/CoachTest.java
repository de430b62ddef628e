/*
 * Drives the coach-side screens under Robolectric, logged in through coach(), against the test
 * server whose JSON in server.data each test reads or edits. Tests tap MainActivity's menu rows,
 * follow started intents with nextStarted and open, and poll with waitFor until replies land, then
 * check rows, toasts, dialogs and the server's data. Helpers such as names, records, record and
 * cell read values straight from adapters rather than from laid-out views. Some tests swap
 * NetHelper.SERVERADDR for a relay built from a function of the request URI, so one request can be
 * held on a latch, answered with an error, or left to fail.
 */
package com.zenronor.qyjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenronor.qyjp.AfterLoginPublic.XNXCheckBookingActivity;
import com.zenronor.qyjp.coach.CoachFragment;
import com.zenronor.qyjp.coach.XNXCoachDetailScheduleActivity;
import com.zenronor.qyjp.coach.XNXCoachScheduleActivity;
import com.zenronor.qyjp.coach.XNXGenerateQRcodeActivity;
import com.zenronor.qyjp.coach.XNXGenerateScheduleActivity;
import com.zenronor.qyjp.main.ImageActivity;
import com.zenronor.qyjp.main.MainActivity;
import com.zenronor.qyjp.main.NetHelper;
import com.zenronor.qyjp.main.TitleBar;
import com.zenronor.qyjp.mine.FocusstuAcitivity;
import com.zenronor.qyjp.student.StudentFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import qyjpserver.StandInServer;

public class CoachTest extends AppTestBase {

    /**
     * Logs in with the coach role and a fixed account, returning the MainActivity that loginAs
     * leaves open; every test here starts from it.
     */
    private MainActivity coach() {
        return loginAs(R.id.coach, "jiaolian01", "123456");
    }

    /**
     * Casts the view under root to TextView, so a missing id fails with NullPointerException and a
     * view of another kind fails with ClassCastException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Gathers each row's R.id.name text in adapter order, using StudentTest's row helpers, so a
     * whole list can be compared as one string, e.g. "[a, b]" for two rows.
     */
    static List<String> names(Activity screen) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < StudentTest.rows(screen); i++) {
            names.add(text(StudentTest.row(screen, i), R.id.name));
        }
        return names;
    }

    /**
     * Types the keyword, then sends the search editor action as the soft keyboard's search key
     * would.
     */
    static void search(Activity screen, String keyword) {
        EditText box = screen.findViewById(R.id.etSearch);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void baseInfoAndTheTabsSwitch() {
        MainActivity main = coach();
        menuRow(main, "我的基本信息").performClick();
        CoachFragment screen = child(main);
        // Polls until the base-info list is present before reading it; row 1's value is the
        // coach's name from the test data.
        waitFor(() -> screen.findViewById(R.id.ListView) != null);
        ListView list = screen.findViewById(R.id.ListView);
        // Renders row 1 through the adapter with no convertView, which binds its value without a
        // layout pass.
        assertEquals("张伟", text(list.getAdapter().getView(1, null, list), R.id.value));

        // Each tab click swaps the content, and each wait checks for the view that tab brings in;
        // the student tab also waits for both students to load.
        screen.findViewById(R.id.stusearch).performClick();
        waitFor(() -> screen.findViewById(R.id.etSearch) != null && StudentTest.rows(screen) == 2);
        screen.findViewById(R.id.teachrec).performClick();
        waitFor(() -> screen.findViewById(R.id.tatol) != null);
        screen.findViewById(R.id.base).performClick();
        waitFor(() -> screen.findViewById(R.id.ListView) != null);
    }

    @Test
    public void studentSearchOpensTheStudentWithRecordsAndFollows() {
        MainActivity main = coach();
        menuRow(main, "学员情况查询").performClick();
        CoachFragment screen = child(main);
        // The coach has two students in the test data; the searches below narrow them by phone
        // number and then by ID number, each leaving one.
        waitFor(() -> names(screen).size() == 2);
        assertEquals("[陈小明, 李小红]", names(screen).toString());
        search(screen, "13900000302");
        waitFor(() -> names(screen).size() == 1);
        assertEquals("李小红", names(screen).get(0));
        search(screen, "441802200001010315");
        // Compares against a one-element list, so the wait also fails on the wrong student and not
        // only on a wrong count.
        waitFor(() -> names(screen).equals(java.util.Collections.singletonList("陈小明")));

        // The row's button follows the student, who then shows in 我关注的学员.
        StudentTest.row(screen, 0).findViewById(R.id.button1).performClick();
        waitFor(() -> "关注成功".equals(lastToast()));
        menuRow(main, "我关注的学员").performClick();
        FocusstuAcitivity focus = child(main);
        // Two rows are expected, one of them the student just followed.
        waitFor(() -> names(focus).size() == 2);
        assertTrue(names(focus).contains("陈小明"));

        // Back on the search screen, a tap on the row itself opens the student's screen.
        StudentTest.row(screen, 0).performClick();
        StudentFragment student = open(nextStarted(screen));
        student.findViewById(R.id.record).performClick();
        waitFor(() -> student.findViewById(R.id.viewpager) != null);
        ViewPager pages = student.findViewById(R.id.viewpager);
        // The record pager holds one page per subject, three in all.
        assertEquals(3, pages.getAdapter().getCount());
    }

    /** The records of the coach's student in that row (0: 陈小明 301, 1: 李小红 302). */
    private StudentFragment recordsOf(int row) {
        // Follows the search test's path up to the record tab, waiting for both students first so
        // the row index is valid.
        MainActivity main = coach();
        menuRow(main, "学员情况查询").performClick();
        CoachFragment screen = child(main);
        waitFor(() -> names(screen).size() == 2);
        StudentTest.row(screen, row).performClick();
        StudentFragment student = open(nextStarted(screen));
        student.findViewById(R.id.record).performClick();
        waitFor(() -> student.findViewById(R.id.viewpager) != null);
        return student;
    }

    @SuppressWarnings("unchecked")
    private static View page(StudentFragment student, int subject) {
        // Reaches the record fragment's private viewList by reflection to get its page views;
        // subject is 1-based, so subject 1 is index 0.
        Object records = student.getSupportFragmentManager().findFragmentById(R.id.studentinfo_layout);
        return ((List<View>) org.robolectric.util.ReflectionHelpers.getField(records, "viewList")).get(subject - 1);
    }

    private static int records(View page) {
        // PullToRefreshListView adds a header and a footer item around the data, so two are taken
        // away: 4 adapter items mean 2 records.
        return ((PullToRefreshListView) page.findViewById(R.id.pull_refresh_list)).getRefreshableView().getAdapter().getCount() - 2;
    }

    private static View record(View page, int position) {
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // position counts records from 0; the +1 skips the header item, so record 0 is adapter
        // item 1.
        return list.getAdapter().getView(position + 1, null, list);
    }

    @Test
    public void studyRecordsOpenTheirPhotos() {
        StudentFragment student = recordsOf(0);
        View subject1 = page(student, 1);
        View subject2 = page(student, 2);
        // The first student has 2 records in subject 1 and 4 in subject 2; both pages are awaited
        // before anything is read.
        waitFor(() -> records(subject1) == 2 && records(subject2) == 4);
        assertEquals(0, records(page(student, 3)));
        assertEquals("网络", text(record(subject1, 0), R.id.mode_text));
        assertEquals("已通过", text(record(subject2, 0), R.id.rec_status));
        assertEquals("未通过", text(record(subject2, 2), R.id.rec_status));

        // A 网络 record has no photos.
        record(subject1, 0).performClick();
        assertEquals("亲,网络学时没有照片哦!", lastToast());

        // 面授: the theory photos.
        record(subject1, 1).performClick();
        // open runs the intent the tap started, giving the photo screen whose pager is then
        // checked.
        ImageActivity theory = open(nextStarted(student));
        ViewPager theoryPager = theory.findViewById(R.id.viewpager);
        waitFor(() -> theoryPager.getAdapter().getCount() == 3);
        // The indicator reads current/total from 1, so the first of three photos shows 1/3.
        assertEquals("1/3", text(theory.getWindow().getDecorView(), R.id.indicator));

        // 实操: that record's photos, paged.
        record(subject2, 0).performClick();
        ImageActivity driving = open(nextStarted(student));
        ViewPager drivingPager = driving.findViewById(R.id.viewpager);
        waitFor(() -> drivingPager.getAdapter().getCount() == 3);
        // Item 2 is the third photo, shown as 3/3.
        drivingPager.setCurrentItem(2);
        assertEquals("3/3", text(driving.getWindow().getDecorView(), R.id.indicator));
    }

    @Test
    public void aRecordsPhotosComePageByPageAndAFailedPageEmptiesThem() throws Exception {
        // 李小红's record has 13 photos: a page of 12, then one.
        StudentFragment student = recordsOf(1);
        View subject2 = page(student, 2);
        waitFor(() -> records(subject2) == 1);

        // Swiped through before the second page comes, the pager asks for it once.
        java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        // Every request goes on to the test server, but the one for CurrentPage=2 waits on
        // release, so the second page cannot arrive until the latch is counted down; other
        // requests get a latch of zero and pass at once.
        NetHelper.SERVERADDR = relay(uri -> standIn(uri, uri.contains("CurrentPage=2") ? release : new java.util.concurrent.CountDownLatch(0)));
        record(subject2, 0).performClick();
        ImageActivity photos = open(nextStarted(student));
        ViewPager pager = photos.findViewById(R.id.viewpager);
        // The first page fills 12 items while page 2 is still held.
        waitFor(() -> pager.getAdapter().getCount() == 12);
        for (int i = 1; i <= 4; i++) {
            // Jumps straight to items 1 to 4 with no smooth scroll.
            pager.setCurrentItem(i, false);
        }
        release.countDown();
        waitFor(() -> pager.getAdapter().getCount() >= 13);
        // The sleep and the always-true wait give any second request for page 2 time to land; had
        // it been asked for twice, the count would pass 13 and the exact check below would fail.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(13, pager.getAdapter().getCount());

        // The second page says the login has expired: the pager is emptied with its photos.
        NetHelper.SERVERADDR = relay(uri -> uri.contains("CurrentPage=2") ? "-1" : standIn(uri, new java.util.concurrent.CountDownLatch(0)));
        record(subject2, 0).performClick();
        ImageActivity expired = open(nextStarted(student));
        ViewPager emptied = expired.findViewById(R.id.viewpager);
        waitFor(() -> "登陆信息失效,请重新登陆!".equals(lastToast()));
        // It can be laid out again, with no page.
        emptied.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        assertEquals(0, emptied.getAdapter().getCount());

        // Without a server the photos cannot be had, and the screen says so.
        NetHelper.SERVERADDR = server.url();
        server.stop();
        record(subject2, 0).performClick();
        open(nextStarted(student));
        waitFor(() -> "查询照片失败".equals(lastToast()));
    }

    @Test
    public void dailyStatisticsByDay() {
        MainActivity main = coach();
        menuRow(main, "每日教学统计").performClick();
        CoachFragment screen = child(main);
        // Today has no records in the test data, so the first query toasts that nothing was found
        // while the date field shows today.
        waitFor(() -> "没有查询到相关数据".equals(lastToast()));
        assertEquals(StandInServer.day(0), text(screen.getWindow().getDecorView(), R.id.date));

        // prev steps back one day, where two records give the totals checked below.
        screen.findViewById(R.id.prev).performClick();
        waitFor(() -> StudentTest.rows(screen) == 2);
        assertEquals("总学时:3.5 总里程:41.0 学员数:2", text(screen.getWindow().getDecorView(), R.id.tatol));
        // A pull reloads the day shown: a record added meanwhile comes in.
        JsonObject later = server.data.getAsJsonArray("records").get(6).getAsJsonObject().deepCopy();
        later.addProperty("BeginTime", "14:00");
        server.data.getAsJsonArray("records").add(later);
        // The false argument is the pull-down reload; ColligateTest passes true to load the next
        // page.
        pull((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list), false);
        waitFor(() -> StudentTest.rows(screen) == 3);
        // The copy is removed so later steps see the original data; the rows already shown stay at
        // three.
        server.data.getAsJsonArray("records").remove(later);

        // next returns to today, which has no rows; a second next would go past today and is
        // refused with a toast at once, so no wait is needed.
        screen.findViewById(R.id.next).performClick();
        waitFor(() -> StudentTest.rows(screen) == 0);
        screen.findViewById(R.id.next).performClick();
        assertEquals("无法查询超过当前日期的数据", lastToast());

        // The date picker.
        screen.findViewById(R.id.date).performClick();
        // The date picker is the dialog just shown.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String[] yesterday = StandInServer.day(-1).split("-");
        // DatePickerDialog months count from 0, so the month taken from day(-1) is lowered by one:
        // month 3 is passed as 2.
        picker.updateDate(Integer.parseInt(yesterday[0]), Integer.parseInt(yesterday[1]) - 1, Integer.parseInt(yesterday[2]));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> StudentTest.rows(screen) == 2 && text(screen.getWindow().getDecorView(), R.id.date).equals(StandInServer.day(-1)));
    }

    @Test
    public void followedStudentsAreUnfollowedOneByOneOrAllAtOnce() {
        MainActivity main = coach();
        // Adds a follow for user 201 and student 301 to the server data before the list loads.
        server.data.getAsJsonArray("follows").add(JsonFollow("201", "301"));
        menuRow(main, "我关注的学员").performClick();
        FocusstuAcitivity focus = child(main);
        waitFor(() -> names(focus).size() == 2);
        StudentTest.row(focus, 0).performClick();
        // Only the class of the started intent is checked; the student screen is not opened.
        assertEquals(StudentFragment.class.getName(), nextStarted(focus).getComponent().getClassName());

        StudentTest.row(focus, 0).findViewById(R.id.button1).performClick();
        // The row's button asks whether to unfollow; the positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> names(focus).size() == 1);
        // Two follows are left on the server: the one still listed and one that the clear below
        // keeps.
        assertEquals(1, server.data.getAsJsonArray("follows").size() - 1);

        ((TitleBar) focus.findViewById(R.id.title)).getRightView().performClick();
        AlertDialog clear = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("清空所有关注学员？", shadowOf(clear).getMessage().toString());
        clear.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> names(focus).isEmpty());
        // The clear removes only the follows behind this list; one other entry stays in the data.
        assertEquals(1, server.data.getAsJsonArray("follows").size());
    }

    static JsonObject JsonFollow(String user, String student) {
        // Builds a follows entry with the field names the server data uses, UserId and StuId.
        JsonObject f = new JsonObject();
        f.addProperty("UserId", user);
        f.addProperty("StuId", student);
        return f;
    }

    private static String cell(GridView grid, int day) {
        // Takes the disabled cells to be blanks before day 1, so blanks = total minus enabled days
        // and day d sits at blanks + d - 1: 35 cells with 31 days give 4 blanks and day 1 at index
        // 4. Returns the booked and left texts, plus 未排班 when that marker is visible.
        int blanks = grid.getAdapter().getCount() - countDays(grid);
        View v = grid.getAdapter().getView(blanks + day - 1, null, grid);
        return text(v, R.id.tv_has) + " " + text(v, R.id.tv_left) + " " + (v.findViewById(R.id.tv_notSchdule).getVisibility() == View.VISIBLE ? "未排班" : "");
    }

    private static int countDays(GridView grid) {
        int n = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Counts the cells the adapter reports as enabled and takes them to be the month's
            // days.
            if (grid.getAdapter().isEnabled(i)) {
                n++;
            }
        }
        return n;
    }

    /** The schedule screen on the month of the given day. */
    private XNXCoachScheduleActivity scheduleOnMonthOf(MainActivity main, String date) {
        menuRow(main, "我的排班").performClick();
        XNXCoachScheduleActivity schedule = child(main);
        Button month = schedule.findViewById(R.id.btn_date);
        // The screen opens on today's month, labelled with the yyyy-MM prefix of day(0).
        assertEquals(StandInServer.day(0).substring(0, 7), month.getText().toString());
        // Steps forward one month at most, which is enough for the few days ahead these tests
        // pass.
        if (!date.startsWith(month.getText().toString())) {
            // Let this month's reply land first, so it cannot overtake the next month's.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            waitFor(() -> true);
            schedule.findViewById(R.id.btn_nextMonth).performClick();
        }
        return schedule;
    }

    // Native graphics read the drawables' paddings (the grid's selector) as a device does.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theMonthGridShowsEachDayAndADayItsSlots() {
        for (JsonElement e : server.data.getAsJsonArray("schedules")) {
            // Gives schedule 801 one booking, so day1's cell should read 已:1.
            if (e.getAsJsonObject().get("Id").getAsString().equals("801")) {
                e.getAsJsonObject().addProperty("Invited", 1);
            }
        }
        MainActivity main = coach();
        String day1 = StandInServer.day(1);
        String day2 = StandInServer.day(2);
        XNXCoachScheduleActivity schedule = scheduleOnMonthOf(main, day1);
        GridView grid = schedule.findViewById(R.id.datePickGridView);
        // The day of the month is read from yyyy-MM-dd starting at index 8, so "...-07" gives 7.
        int d1 = Integer.parseInt(day1.substring(8));
        waitFor(() -> cell(grid, d1).equals("已:1 余:3 "));
        // day2 is checked only when it falls in day1's month, since the grid shows a single month.
        if (day2.startsWith(day1.substring(0, 7))) {
            assertEquals("已:0 余:2 ", cell(grid, Integer.parseInt(day2.substring(8))));
        }
        // Drawn again (as when the screen comes back), the days keep their own hours.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(schedule, "onResume");
        waitFor(() -> cell(grid, d1).equals("已:1 余:3 "));
        int blanks = grid.getAdapter().getCount() - countDays(grid);
        // Laid out in seven columns, the 1st of the month stands under its weekday (日 first).
        assertEquals(7, grid.getNumColumns());
        // getDayOfWeek gives Monday 1 through Sunday 7; % 7 turns Sunday into column 0, so a month
        // starting on a Wednesday puts the 1st in column 3.
        int weekday = java.time.LocalDate.parse(day1.substring(0, 8) + "01").getDayOfWeek().getValue() % 7;
        View first = grid.getChildAt(blanks);
        // The seventh of the grid's width in which the cell's center lies gives its column: a
        // center at 250 in a grid 700 wide gives 250*7/700 = 2.
        assertEquals(weekday, (first.getLeft() + first.getWidth() / 2) * 7 / grid.getWidth());
        // Clicks day1's position in the grid, which starts that day's detail screen.
        grid.performItemClick(grid.getAdapter().getView(blanks + d1 - 1, null, grid), blanks + d1 - 1, 0);
        XNXCoachDetailScheduleActivity detail = open(nextStarted(schedule));
        // Day1 has three slots in the detail list.
        waitFor(() -> StudentTest.rows(detail) == 3);
        assertEquals(day1 + "的排班明细", text(detail.getWindow().getDecorView(), R.id.tv_date_detail));

        // The booked 08:00 slot cannot be deleted; a free one can.
        StudentTest.row(detail, 0).findViewById(R.id.btn_cancelSchdule).performClick();
        // Confirms only if the delete asked first; the refusal toast is awaited either way.
        answerYes();
        waitFor(() -> "学员已预约此时段".equals(lastToast()));
        StudentTest.row(detail, 2).findViewById(R.id.btn_cancelSchdule).performClick();
        answerYes();
        waitFor(() -> "删除成功".equals(lastToast()));
        waitFor(() -> StudentTest.rows(detail) == 2);
    }

    @Test
    public void aLateReplyForAMonthLeftBehindIsNotShownOnTheNext() throws Exception {
        MainActivity main = coach();
        String day1 = StandInServer.day(1);
        // Keeps the test server's own address so it can be restored after the held relay.
        String standIn = NetHelper.SERVERADDR;
        java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        // Requests through held wait on release, so nothing sent through it is answered until the
        // latch is counted down.
        String held = relay(uri -> standIn(uri, release));
        // The month of day1 is asked for through the held relay, then left for the next one.
        boolean thisMonth = day1.startsWith(StandInServer.day(0).substring(0, 7));
        NetHelper.SERVERADDR = thisMonth ? held : standIn;
        menuRow(main, "我的排班").performClick();
        XNXCoachScheduleActivity schedule = child(main);
        View next = schedule.findViewById(R.id.btn_nextMonth);
        if (!thisMonth) {
            NetHelper.SERVERADDR = held;
            next.performClick();
        }
        NetHelper.SERVERADDR = standIn;
        next.performClick();
        GridView grid = schedule.findViewById(R.id.datePickGridView);
        int d1 = Integer.parseInt(day1.substring(8));
        Thread.sleep(300);
        waitFor(() -> true);
        // The month now shown has no slots on day d1, so the cell reads 未排班 before the held reply
        // is let through.
        String shown = cell(grid, d1);
        release.countDown();
        Thread.sleep(300);
        waitFor(() -> true);
        assertTrue(shown.endsWith("未排班"));
        // After the late reply for the month left behind, the cell must be unchanged.
        assertEquals(shown, cell(grid, d1));
    }

    /** Confirms the dialog just shown, if the screen asks. */
    private static void answerYes() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Skips a missing dialog, a dismissed one, or one with no positive button instead of
        // failing.
        if (dialog != null && dialog.isShowing() && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    private static Button button(Activity screen, int row, int id) {
        // Searches inside the row layout, since every row reuses the child ids button_1 and
        // button_2.
        return (Button) screen.findViewById(row).findViewById(id);
    }

    @Test
    public void aBuiltScheduleIsCheckedThenShownInTheMonthAndTheDay() {
        MainActivity main = coach();
        String day3 = StandInServer.day(3);
        XNXCoachScheduleActivity schedule = scheduleOnMonthOf(main, day3);
        ((TitleBar) schedule.findViewById(R.id.title)).getRightView().performClick();
        XNXGenerateScheduleActivity build = open(nextStarted(schedule));
        View confirm = build.findViewById(R.id.confrim_generate_schedule);

        // Each confirm stops at the first rule that fails, so the test fixes one field at a time
        // and reads each toast at once.
        confirm.performClick();
        assertEquals("请选择排班日期", lastToast());
        // button_1 is the start date and button_2 the end date; starting on day 4 and ending on
        // day 3 breaks the order rule.
        button(build, R.id.ll_date, R.id.button_1).setText(StandInServer.day(4));
        button(build, R.id.ll_date, R.id.button_2).setText(day3);
        confirm.performClick();
        assertEquals("结束日期不得小于开始日期", lastToast());
        // Day 4 to day 20 spans 16 days, more than two weeks.
        button(build, R.id.ll_date, R.id.button_2).setText(StandInServer.day(20));
        confirm.performClick();
        assertEquals("排班天数不能大于两周", lastToast());
        button(build, R.id.ll_date, R.id.button_1).setText(day3);
        button(build, R.id.ll_date, R.id.button_2).setText(day3);
        // [请选择] is the text of an unpicked time, so slot one counts as empty.
        button(build, R.id.ll_time1, R.id.button_1).setText("[请选择]");
        confirm.performClick();
        assertEquals("时段一必须选择", lastToast());
        button(build, R.id.ll_time1, R.id.button_1).setText("8:00");
        confirm.performClick();
        assertEquals("需要填写每段名额", lastToast());
        ((EditText) build.findViewById(R.id.ll_count).findViewById(R.id.edit_text_for_schedule)).setText("2");
        ((EditText) build.findViewById(R.id.ll_price).findViewById(R.id.edit_text_for_schedule)).setText("100");
        confirm.performClick();
        assertEquals("需选择每段时长", lastToast());
        button(build, R.id.ll_timeInterval, R.id.button_to_pick).performClick();
        // Item 3 of the length list is picked, and the button then shows 120.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("120", button(build, R.id.ll_timeInterval, R.id.button_to_pick).getText().toString());
        // With slot 2 left out, slot 3 must begin after slot 1.
        button(build, R.id.ll_time2, R.id.button_1).setText("[请选择]");
        button(build, R.id.ll_time2, R.id.button_2).setText("[请选择]");
        button(build, R.id.ll_time3, R.id.button_1).setText("10:00");
        button(build, R.id.ll_time3, R.id.button_2).setText("11:00");
        confirm.performClick();
        assertEquals("时间段交错", lastToast());
        button(build, R.id.ll_time2, R.id.button_1).setText("13:00");
        button(build, R.id.ll_time2, R.id.button_2).setText("18:00");
        button(build, R.id.ll_time3, R.id.button_1).setText("[请选择]");
        button(build, R.id.ll_time3, R.id.button_2).setText("[请选择]");

        confirm.performClick();
        waitFor(() -> "排班成功".equals(lastToast()));
        assertTrue(build.isFinishing());

        // 8:00-12:00 and 13:00-18:00 in slots of two hours: 8, 10, 13 and 15 o'clock.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(schedule, "onResume");
        GridView grid = schedule.findViewById(R.id.datePickGridView);
        waitFor(() -> cell(grid, Integer.parseInt(day3.substring(8))).equals("已:0 余:16 "));
        // The detail screen is opened from an intent carrying the date extra, not through a grid
        // tap.
        Intent detailIntent = new Intent(schedule, XNXCoachDetailScheduleActivity.class)
                .putExtra("com.zenronor.qyjp.coach.dateStr", day3);
        XNXCoachDetailScheduleActivity detail = open(detailIntent);
        waitFor(() -> StudentTest.rows(detail) == 4);
        // The fourth slot begins at 15:00 and lasts 120 minutes; spaces are stripped before
        // comparing.
        assertEquals("15:00-17:00", text(StudentTest.row(detail, 3), R.id.tv_time).replace(" ", ""));
    }

    @Test
    public void theCoachsOrderListOffersTheSignInCode() throws Exception {
        MainActivity main = coach();
        menuRow(main, "约车查询").performClick();
        XNXCheckBookingActivity check = child(main);
        // The test data holds two bookings for this coach.
        waitFor(() -> StudentTest.rows(check) == 2);
        assertEquals("学生姓名", text(StudentTest.row(check, 0), R.id.tv_name_type));
        assertEquals("陈小明", text(StudentTest.row(check, 0), R.id.tv_name));
        assertEquals("[生成二维码]", text(StudentTest.row(check, 0), R.id.btn_evaluate));

        StudentTest.row(check, 0).findViewById(R.id.btn_evaluate).performClick();
        XNXGenerateQRcodeActivity qr = open(nextStarted(check));
        // Reads the generated bitmap's pixels and decodes them with ZXing's QRCodeReader, so the
        // check covers the encoded text and not just the presence of an image.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_imageView)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("StuSignIn20261201003,T5W8", decoded);
    }
}
