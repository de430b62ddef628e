/*
 * Drives the app as a driving-school account: each test logs in through school(), taps a row of
 * the account menu, takes the screen that row starts and waits for its views before checking texts
 * read from list adapters and toasts. Between loads, tests edit server.data, the JSON behind the
 * server's replies, so a later pull shows whether the screen fetched again. Order matters
 * throughout: a search must settle before rows are read, and data must change before the pull that
 * reloads it.
 */
package com.zenronor.qyjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenronor.qyjp.coach.CoachFragment;
import com.zenronor.qyjp.coach.CoachPrivateData;
import com.zenronor.qyjp.colligate.PhotoActivity;
import com.zenronor.qyjp.main.MainActivity;
import com.zenronor.qyjp.mine.FocusstuAcitivity;
import com.zenronor.qyjp.school.CarbaseActivity;
import com.zenronor.qyjp.school.SchoolFragment;
import com.zenronor.qyjp.student.StudentFragment;

import org.junit.Test;

import java.util.Arrays;

public class SchoolTest extends AppTestBase {

    /**
     * Every test starts from the MainActivity this returns, logged in with the school role and its
     * fixed account.
     */
    private MainActivity school() {
        return loginAs(R.id.school, "jiaxiao01", "123456");
    }

    /**
     * Builds the row at position afresh, with no recycled view, and reads its R.id.value text from
     * a name/value list.
     */
    private static String value(ListView list, int position) {
        return CoachTest.text(list.getAdapter().getView(position, null, list), R.id.value);
    }

    @Test
    public void baseInfoShowsTheSchoolsCarTypes() {
        MainActivity main = school();
        menuRow(main, "我的基本信息").performClick();
        SchoolFragment screen = child(main);
        waitFor(() -> screen.findViewById(R.id.ListView) != null);
        ListView list = screen.findViewById(R.id.ListView);
        // Position 1 holds the school name and position 3 the car types row, whose value joins the
        // types with a comma.
        assertEquals("清远安达驾校", value(list, 1));
        assertEquals("经营车型", CoachTest.text(list.getAdapter().getView(3, null, list), R.id.name));
        assertEquals("C1,C2", value(list, 3));

        // Switching to the car tab shows a search box and one row per car; switching back must
        // rebuild the base tab's ListView.
        screen.findViewById(R.id.car).performClick();
        // StudentTest.rows leaves out the list's two non-data entries, so 3 is the number of cars
        // in the data.
        waitFor(() -> screen.findViewById(R.id.etSearch) != null && StudentTest.rows(screen) == 3);
        screen.findViewById(R.id.base).performClick();
        waitFor(() -> screen.findViewById(R.id.ListView) != null);
    }

    @Test
    public void studentSearchOpensTheStudentWithRecords() {
        MainActivity main = school();
        menuRow(main, "学员情况查询").performClick();
        SchoolFragment screen = child(main);
        waitFor(() -> CoachTest.names(screen).size() == 3);
        CoachTest.search(screen, "王");
        waitFor(() -> CoachTest.names(screen).equals(Arrays.asList("王大力")));
        // The row's button1 is the follow button; the server refuses here, so the toast reports
        // that following failed.
        StudentTest.row(screen, 0).findViewById(R.id.button1).performClick();
        waitFor(() -> "关注失败".equals(lastToast()));

        StudentTest.row(screen, 0).performClick();
        StudentFragment student = open(nextStarted(screen));
        student.findViewById(R.id.record).performClick();
        waitFor(() -> student.findViewById(R.id.viewpager) != null);
        // The record tab of the opened student holds three pages.
        assertEquals(3, ((ViewPager) student.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void coachSearchByPhoneOpensTheCoach() {
        MainActivity main = school();
        menuRow(main, "教练情况查询").performClick();
        SchoolFragment screen = child(main);
        waitFor(() -> CoachTest.names(screen).equals(Arrays.asList("张伟", "刘芳")));
        PullToRefreshListView list = screen.findViewById(R.id.pull_refresh_list);
        // With true the pull asks for a further page; two coaches fill the list, so the toast says
        // there is no more data.
        pull(list, true);
        assertEquals("没有更多数据了", lastToast());

        // The avatar opens the photo.
        StudentTest.row(screen, 0).findViewById(R.id.img).performClick();
        Intent photo = nextStarted(screen);
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());

        CoachTest.search(screen, "13800000202");
        waitFor(() -> CoachTest.names(screen).equals(Arrays.asList("刘芳")));
        StudentTest.row(screen, 0).performClick();
        Intent coachIntent = nextStarted(screen);
        // The coach travels as a CoachPrivateData parcel under this key; id 202 is the coach found
        // by the phone number.
        assertEquals("202", ((CoachPrivateData) coachIntent.getParcelableExtra("com.zenronor.qyjp.mine.logindata.Key")).mCoachId);
        CoachFragment coach = open(coachIntent);
        waitFor(() -> coach.findViewById(R.id.ListView) != null);
        assertEquals("刘芳", value(coach.findViewById(R.id.ListView), 1));
        // That coach's students, and statistics, under the school's login.
        coach.findViewById(R.id.stusearch).performClick();
        waitFor(() -> coach.findViewById(R.id.etSearch) != null && CoachTest.names(coach).equals(Arrays.asList("王大力")));
        coach.findViewById(R.id.teachrec).performClick();
        // The teaching-record tab finds nothing for this coach and says so in a toast.
        waitFor(() -> "没有查询到相关数据".equals(lastToast()));

        // Cleared, the box lists every coach again, and a pull keeps it so.
        ((EditText) screen.findViewById(R.id.etSearch)).setText("");
        waitFor(() -> CoachTest.names(screen).size() == 2);
        // Renaming the first coach in server.data before the pull shows that a refresh (false)
        // fetches again rather than reusing the old rows.
        server.data.getAsJsonArray("coaches").get(0).getAsJsonObject().addProperty("CoachName", "张大伟");
        pull(list, false);
        waitFor(() -> CoachTest.names(screen).equals(Arrays.asList("张大伟", "刘芳")));
    }

    @Test
    public void anEmptyCoachSearchSaysSo() {
        MainActivity main = school();
        menuRow(main, "教练情况查询").performClick();
        SchoolFragment screen = child(main);
        waitFor(() -> CoachTest.names(screen).size() == 2);
        // A term that matches no coach leaves a toast instead of an empty list.
        CoachTest.search(screen, "不存在");
        waitFor(() -> "没有搜索到相关数据".equals(lastToast()));
    }

    @Test
    public void carSearchByPlateOpensTheCar() {
        MainActivity main = school();
        menuRow(main, "车辆情况查询").performClick();
        SchoolFragment screen = child(main);
        waitFor(() -> StudentTest.rows(screen) == 3);
        CoachTest.search(screen, "粤R32345");
        waitFor(() -> StudentTest.rows(screen) == 1);
        assertEquals("粤R32345", CoachTest.text(StudentTest.row(screen, 0), R.id.carcardno));
        StudentTest.row(screen, 0).performClick();
        CarbaseActivity car = open(nextStarted(screen));
        ListView list = car.findViewById(R.id.ListView);
        // In the car's detail list, position 0 holds the plate, 1 the training ground and 8 the
        // state, here under repair.
        assertEquals("粤R32345", value(list, 0));
        assertEquals("城西训练场", value(list, 1));
        assertEquals("维修", value(list, 8));

        // A plate typed with a space is searched as typed.
        CoachTest.search(screen, "粤R 32345");
        waitFor(() -> "没有搜索到相关数据".equals(lastToast()));
        // Cleared, the box lists every car again, and a pull keeps it so.
        ((EditText) screen.findViewById(R.id.etSearch)).setText("");
        waitFor(() -> StudentTest.rows(screen) == 3);
        // deepCopy gives an independent object; without it the two addProperty calls would rename
        // the first car instead of adding a fourth.
        JsonObject added = server.data.getAsJsonArray("cars").get(0).getAsJsonObject().deepCopy();
        added.addProperty("CarId", "1004");
        added.addProperty("CarCardNo", "粤R52345");
        server.data.getAsJsonArray("cars").add(added);
        pull((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list), false);
        // Three cars plus the added one make four rows after the refresh.
        waitFor(() -> StudentTest.rows(screen) == 4);
    }

    @Test
    public void followedStudentsOfTheSchool() {
        MainActivity main = school();
        menuRow(main, "我关注的学员").performClick();
        FocusstuAcitivity focus = child(main);
        waitFor(() -> CoachTest.names(focus).equals(Arrays.asList("王大力")));
    }

    @Test
    public void theMenuRowsThatAreNotOpenSaySo() {
        MainActivity main = school();
        menuRow(main, "报名情况查询").performClick();
        // Rows not yet built answer with a toast saying the feature is under development.
        assertEquals("该功能正在开发,敬请期待", lastToast());
        // With the server stopped, the customer-service row on the mine tab still answers with a
        // toast about logging in to the friend system.
        server.stop();
        MainActivity offline = mineTab();
        menuRow(offline, "驾校客服系统").performClick();
        assertTrue(lastToast().startsWith("登陆好友系统中"));
    }
}
