/*
 * Runs the student role through profile, progress, coach booking, the order list, evaluation and
 * QR sign-in; each test logs in through student() and drives the screens that menu rows start.
 * Shared helpers read pull-to-refresh lists (rows and row, also used by SchoolTest), tap grid
 * cells, and cancel orders through their confirm dialog, while ordersOfDay steps the order list's
 * date with its day buttons. Dates come from the server's day(n), which the tests treat as n days
 * from today. Tests change server.data between taps to force a reply, such as a taken slot or an
 * unpaid order.
 */
package com.zenronor.qyjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenronor.qyjp.AfterLoginPublic.XNXCheckBookingActivity;
import com.zenronor.qyjp.Model.Mine.Public.XNXCheckBookingModel.XNXCheckBookingRowBean;
import com.zenronor.qyjp.main.MainActivity;
import com.zenronor.qyjp.main.NetHelper;
import com.zenronor.qyjp.student.StudentFragment;
import com.zenronor.qyjp.student.XNXEvaluateActivity;
import com.zenronor.qyjp.student.XNXListForCoachToMakeBookingActivity;
import com.zenronor.qyjp.student.XNXStudyBookingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import qyjpserver.StandInServer;

public class StudentTest extends AppTestBase {

    private MainActivity student() {
        return loginAs(R.id.student, "xueyuan01", "123456");
    }

    /**
     * Reads a TextView's text by id under any root view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void baseInfoShowsTheProfile() {
        MainActivity main = student();
        menuRow(main, "我的基本信息").performClick();
        StudentFragment screen = child(main);
        waitFor(() -> screen.findViewById(R.id.ListView) != null);
        ListView list = screen.findViewById(R.id.ListView);
        // Row 0 is the avatar row: it shows the image and hides the value text.
        View avatar = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, avatar.findViewById(R.id.img).getVisibility());
        assertEquals(View.GONE, avatar.findViewById(R.id.value).getVisibility());
        View name = list.getAdapter().getView(1, null, list);
        assertEquals("姓名", text(name, R.id.name));
        assertEquals("陈小明", text(name, R.id.value));
        assertEquals("清远安达驾校", text(list.getAdapter().getView(2, null, list), R.id.value));

        // Opened without a starting tab, the screen shows the base tab.
        Intent plain = new Intent(screen.getIntent());
        plain.removeExtra(StudentFragment.INIT_KEY);
        StudentFragment base = open(plain);
        waitFor(() -> base.findViewById(R.id.ListView) != null);
    }

    @Test
    public void progressShowsEachPartAgainstItsRequirement() {
        MainActivity main = student();
        menuRow(main, "学员学习进度").performClick();
        StudentFragment screen = child(main);
        // The progress texts are filled only after loading, so the test waits until the first rate
        // is not empty.
        waitFor(() -> screen.findViewById(R.id.sub1_rate) != null && text(screen.getWindow().getDecorView(), R.id.sub1_rate).length() > 0);
        View root = screen.getWindow().getDecorView();
        assertEquals("20%", text(root, R.id.sub1_rate));
        assertEquals("3.0/12", text(root, R.id.theory_scale));
        assertEquals("12%", text(root, R.id.times23_rate));
        assertEquals("0%", text(root, R.id.times33_rate));
        // The seek bar's progress matches the 12% rate text.
        assertEquals(12, ((android.widget.SeekBar) screen.findViewById(R.id.times23_seekbar)).getProgress());
        assertEquals("(已通过)", text(root, R.id.State11));
        // The student's own record tab is not open.
        screen.findViewById(R.id.record).performClick();
        // Only the first seven characters, the "not yet open" message, are compared, so any text
        // after them is ignored.
        assertEquals("该功能尚未开放", lastToast().substring(0, 7));
    }

    /**
     * The refreshable view's adapter counts two entries beyond the data rows, which this
     * subtracts; with three cars getCount() returns 5.
     */
    static int rows(Activity activity) {
        ListAdapter adapter = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView().getAdapter();
        return adapter.getCount() - 2;
    }

    /**
     * One non-data entry comes before the data rows, so data row 0 is adapter position 1.
     */
    static View row(Activity activity, int position) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        return list.getAdapter().getView(position + 1, null, list);
    }

    /**
     * Opens the booking list, narrows it with the subject filter to the one coach with 科目三 slots,
     * and opens that coach's booking screen.
     */
    private XNXStudyBookingActivity bookingOf(MainActivity main, String coach) {
        menuRow(main, "预约学车").performClick();
        XNXListForCoachToMakeBookingActivity list = child(main);
        waitFor(() -> rows(list) == 2);
        // Before filtering, row 1 shows name, car types and plate separated by two spaces.
        assertEquals("刘芳  C1,C2  粤R22345", text(row(list, 1), R.id.tv_name_coach));
        // The subject filter: only 张伟 has 科目三 slots.
        list.findViewById(R.id.subjectBtn).performClick();
        // Item 2 of the subject dialog is the third subject.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        waitFor(() -> rows(list) == 1);
        assertTrue(text(row(list, 0), R.id.tv_name_coach).startsWith(coach));
        ListView view = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Position 1 in the refreshable view is the first data row, after the leading non-data
        // entry.
        view.performItemClick(row(list, 0), 1, 1);
        return open(nextStarted(list));
    }

    private static void pick(GridView grid, int position) {
        // Passes the cell's position as both position and id, as a tap on that cell would.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void aStudentBooksAFreeSlotAndATakenOneIsRefused() {
        MainActivity main = student();
        XNXStudyBookingActivity booking = bookingOf(main, "张伟");
        GridView dates = booking.findViewById(R.id.gridview_datePick);
        waitFor(() -> dates.getAdapter().getCount() == 2);
        // substring(5) drops the first five characters, the year and its dash, leaving the month
        // and day shown in the cell.
        assertEquals(StandInServer.day(1).substring(5), text(dates.getAdapter().getView(0, null, dates), R.id.booking_date_tv));
        pick(dates, 0);
        GridView slots = booking.findViewById(R.id.gridview_timePick);
        waitFor(() -> slots.getAdapter().getCount() == 3);
        // Slot 1 of the first day runs from 09:00 to 10:00.
        assertEquals("09:00-10:00", text(slots.getAdapter().getView(1, null, slots), R.id.time_tv_booking));

        pick(slots, 1);
        // One picked slot makes a total of 120 yuan.
        assertEquals("合计: 120元", text(booking.getWindow().getDecorView(), R.id.tv_amount));
        booking.findViewById(R.id.confirm_booking_btn).performClick();
        waitFor(() -> "约车成功，请到约车查询中查询".equals(lastToast()));
        // Its only place is gone, so the day now offers two slots.
        waitFor(() -> slots.getAdapter().getCount() == 2);

        // Somebody else takes the last place of 10:00 before this student confirms.
        pick(slots, 1);
        for (com.google.gson.JsonElement e : server.data.getAsJsonArray("schedules")) {
            if (e.getAsJsonObject().get("Id").getAsString().equals("803")) {
                // Schedule 803 is that slot; setting Invited to 1 fills its only place, so the
                // confirm that follows is refused.
                e.getAsJsonObject().addProperty("Invited", 1);
            }
        }
        booking.findViewById(R.id.confirm_booking_btn).performClick();
        waitFor(() -> "此时段已被占用".equals(lastToast()));
        // An error page in place of the server's reply books nothing.
        NetHelper.SERVERADDR = server.url() + "/page";
        booking.findViewById(R.id.confirm_booking_btn).performClick();
        waitFor(() -> "请求失败".equals(lastToast()));
        // The address goes back so the order list below reaches the server again.
        NetHelper.SERVERADDR = server.url();

        // The booking is listed in 约车查询 on its day.
        menuRow(main, "约车查询").performClick();
        XNXCheckBookingActivity check = child(main);
        waitFor(() -> rows(check) == 1);
        check.findViewById(R.id.next_day_btn).performClick();
        // Tomorrow holds two orders, and row 1 is the booking just made at 09:00.
        waitFor(() -> rows(check) == 2);
        assertTrue(text(row(check, 1), R.id.tv_trainTime).contains(StandInServer.day(1) + " 09:00"));

        // The other day's slots cannot be had: the first day's are not left under it.
        server.stop();
        // With the server down the second day's load cannot bring slots, so zero rows shows the
        // first day's slots were cleared first.
        pick(dates, 1);
        waitFor(() -> slots.getAdapter().getCount() == 0);
    }

    /**
     * Negative days press the previous-day button; the wait ends when the first row's train time
     * contains the chosen day.
     */
    private XNXCheckBookingActivity ordersOfDay(MainActivity main, int day) {
        menuRow(main, "约车查询").performClick();
        XNXCheckBookingActivity check = child(main);
        // The list first settles on today's single order, so the day buttons start from a loaded
        // list.
        waitFor(() -> rows(check) == 1);
        for (int i = 0; i < Math.abs(day); i++) {
            check.findViewById(day > 0 ? R.id.next_day_btn : R.id.prev_day_btn).performClick();
        }
        waitFor(() -> rows(check) >= 1 && text(row(check, 0), R.id.tv_trainTime).contains(StandInServer.day(day)));
        return check;
    }

    /**
     * Taps the row's cancel button, checks the confirm dialog's title and presses its positive
     * button; the outcome arrives as a toast.
     */
    private static void cancel(XNXCheckBookingActivity check, int position) {
        row(check, position).findViewById(R.id.btn_cancelOrder).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要取消订单吗?", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void ordersOfADayAreListedAndOnlyAnUnpaidFutureOneCanBeCancelled() {
        MainActivity main = student();
        XNXCheckBookingActivity today = ordersOfDay(main, 0);
        // It opens on today in China time (UTC+8), the zone it leaves as the default.
        assertEquals(java.time.LocalDate.now(java.time.ZoneId.of("Asia/Shanghai")).toString(), text(today.getWindow().getDecorView(), R.id.dateBtn));
        // Eight hours in milliseconds: 8 × 3600 × 1000 = 28,800,000.
        assertEquals(8 * 3600 * 1000, java.util.TimeZone.getDefault().getRawOffset());
        // This order number is the one the sign-in test scans.
        assertTrue(text(row(today, 0), R.id.tv_orderNo).endsWith("20261201003"));
        assertEquals("张伟", text(row(today, 0), R.id.tv_name));
        assertEquals("未支付", text(row(today, 0), R.id.btn_pay));

        XNXCheckBookingActivity tomorrow = ordersOfDay(main, 1);
        assertEquals("已支付", text(row(tomorrow, 0), R.id.btn_pay));
        cancel(tomorrow, 0);
        // Tomorrow's order is paid, so the server refuses to cancel it.
        waitFor(() -> "已支付订单不能取消".equals(lastToast()));

        XNXCheckBookingActivity yesterday = ordersOfDay(main, -1);
        cancel(yesterday, 0);
        // Yesterday's order is past the time limit for cancelling ahead.
        waitFor(() -> "已超过提前取消时限".equals(lastToast()));

        // A future unpaid order is cancelled and its place comes back.
        server.data.getAsJsonArray("orders").get(0).getAsJsonObject().addProperty("PayState", "0");
        cancel(tomorrow, 0);
        waitFor(() -> "取消成功".equals(lastToast()));
        // The row's state text changes to cancelled once the list reloads.
        waitFor(() -> text(row(tomorrow, 0), R.id.tv_orderState).equals("订单状态:已取消"));
    }

    @Test
    public void anOrderIsEvaluatedOnceAndTheEvaluationCanBeViewed() {
        MainActivity main = student();
        XNXCheckBookingActivity yesterday = ordersOfDay(main, -1);
        assertEquals("[去评价]", text(row(yesterday, 0), R.id.btn_evaluate));
        row(yesterday, 0).findViewById(R.id.btn_evaluate).performClick();
        Intent evaluateIntent = nextStarted(yesterday);
        // The intent is kept so the same order can be opened for evaluation a second time.
        XNXEvaluateActivity evaluate = open(evaluateIntent);
        ((RatingBar) evaluate.findViewById(R.id.ratingBar1)).setRating(5);
        ((RatingBar) evaluate.findViewById(R.id.ratingBar2)).setRating(4);
        ((RatingBar) evaluate.findViewById(R.id.ratingBar3)).setRating(4);
        ((RatingBar) evaluate.findViewById(R.id.ratingBar4)).setRating(5);
        ((EditText) evaluate.findViewById(R.id.evaluate_text)).setText("讲解清楚");
        evaluate.findViewById(R.id.confirm_evaluate_btn).performClick();
        // A successful evaluation closes the screen.
        waitFor(evaluate::isFinishing);
        assertEquals("评价成功", lastToast());

        // A second evaluation of the same order is refused.
        XNXEvaluateActivity twice = open(evaluateIntent);
        twice.findViewById(R.id.confirm_evaluate_btn).performClick();
        waitFor(() -> "已经评价过了".equals(lastToast()));
        // A refused evaluation leaves the screen open.
        assertFalse(twice.isFinishing());

        // Back in the list the row offers the stored evaluation, read-only.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(yesterday, "onResume");
        waitFor(() -> "[查看评价]".equals(text(row(yesterday, 0), R.id.btn_evaluate)));
        row(yesterday, 0).findViewById(R.id.btn_evaluate).performClick();
        XNXEvaluateActivity view = open(nextStarted(yesterday));
        RatingBar quality = view.findViewById(R.id.ratingBar1);
        // The stored ratings load asynchronously, so the first one is awaited before the rest are
        // read.
        waitFor(() -> quality.getRating() == 5f);
        assertEquals(4f, ((RatingBar) view.findViewById(R.id.ratingBar2)).getRating(), 0);
        assertEquals("讲解清楚", ((EditText) view.findViewById(R.id.evaluate_text)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.confirm_evaluate_btn).getVisibility());
        // The view is read-only: the confirm button is gone and the rating bar only indicates.
        assertTrue(quality.isIndicator());
    }

    private static void scan(MainActivity main, String contents) {
        main.findViewById(R.id.buttom_layout_home).performClick();
        main.findViewById(R.id.qr_imageBtn).performClick();
        Intent scan = nextStarted(main);
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.getComponent().getClassName());
        // The scan result returns under SCAN_RESULT, as the scanner screen would send it, through
        // the home tab's QR button.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
    }

    @Test
    public void scanningTheCoachsCodeSignsTheStudentIn() {
        MainActivity main = student();
        // The code reads "StuSignIn", the order number, a comma and the sign-in code; a wrong code
        // is refused.
        scan(main, "StuSignIn20261201003,WRONG");
        waitFor(() -> "签到标识码错误".equals(lastToast()));
        scan(main, "StuSignIn20261201003,T5W8");
        waitFor(() -> "签到成功".equals(lastToast()));
        // Order index 2 in server.data is the one signed in, and its SignInTime is now filled.
        JsonObject order = server.data.getAsJsonArray("orders").get(2).getAsJsonObject();
        assertFalse(order.get("SignInTime").getAsString().isEmpty());
        // Another student's order is refused.
        scan(main, "StuSignIn20261201004,P2L6");
        waitFor(() -> "非本人不能签到".equals(lastToast()));
    }
}
