/*
 * Covers the app's start: launch() runs LaunchActivity until it hands off to MainActivity, and the
 * home screen's school grid, coach grid and policy list are read back into strings through their
 * adapters. Whether the launch reached the server decides the intent's refresh extra and whether
 * home is filled; one test points NetHelper.SERVERADDR at an unreachable address to get the empty
 * case. The last test walks the colligate and mine tabs of a MainActivity built without login.
 */
package com.zenronor.qyjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.zenronor.qyjp.main.LaunchActivity;
import com.zenronor.qyjp.main.MainActivity;
import com.zenronor.qyjp.main.NetHelper;
import com.zenronor.qyjp.main.SchoolPrivateData;
import com.zenronor.qyjp.coach.CoachPrivateData;
import com.zenronor.qyjp.main.ZczxPrivateData;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    /** Runs LaunchActivity until it starts the next screen, and returns that intent. */
    static Intent launch() {
        // setup() takes the activity through create, start and resume, so its start-up work begins
        // here.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // A lambda can capture only effectively final locals, so the started intent is written
        // into this one-slot array.
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so the assignment inside the
        // condition keeps the one that made it true.
        waitFor(() -> (next[0] = shadowOf(launch).getNextStartedActivity()) != null);
        // The launch screen finishes itself once it has started the next screen.
        assertTrue(launch.isFinishing());
        return next[0];
    }

    /**
     * Joins the school names with spaces and trims the last one; a missing or empty adapter gives
     * "".
     */
    static String schoolNames(MainActivity main) {
        GridView grid = main.findViewById(R.id.push_school_grid);
        StringBuilder sb = new StringBuilder();
        // The adapter is checked in the loop condition, so a grid not yet given an adapter yields
        // an empty string instead of throwing.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            sb.append(((SchoolPrivateData) grid.getAdapter().getItem(i)).mSchoolName).append(' ');
        }
        return sb.toString().trim();
    }

    static String coachNames(MainActivity main) {
        GridView grid = main.findViewById(R.id.push_coach_grid);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            sb.append(((CoachPrivateData) grid.getAdapter().getItem(i)).mCoachName).append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * Each title ends with '|' and nothing is trimmed, so startsWith can match the first two
     * titles exactly.
     */
    static String policyTitles(MainActivity main) {
        ListView list = main.findViewById(R.id.push_policy_list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            sb.append(((ZczxPrivateData) list.getAdapter().getItem(i)).mInfoTitle).append('|');
        }
        return sb.toString();
    }

    @Test
    public void launchOpensMainWhoseHomeShowsTheServersData() {
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The extra is true only when the launch got the server's data.
        assertTrue(next.getBooleanExtra("refresh", false));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Home fills its grids asynchronously, so the names are awaited before being compared.
        waitFor(() -> !schoolNames(main).isEmpty());
        assertEquals("清远安达驾校 清新通达驾校", schoolNames(main));
        assertEquals("张伟 刘芳 黄海", coachNames(main));
        assertTrue(policyTitles(main).startsWith("驾驶证申领新规解读|机动车驾驶人考试新政策|"));
        assertTrue(main.findViewById(R.id.buttom_home).isSelected());
    }

    @Test
    public void withoutServerLaunchStillOpensMainAndHomeStaysEmpty() {
        // Port 1 on the loopback address refuses connections, so every request fails.
        NetHelper.SERVERADDR = "http://127.0.0.1:1";
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("refresh", true));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> true);
        assertNotNull(main.findViewById(R.id.push_school_grid));
        // The grid is laid out but has no names to show.
        assertEquals("", schoolNames(main));
    }

    @Test
    public void theThreeTabsOpen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttom_layout_colligate).performClick();
        waitFor(() -> main.findViewById(R.id.gridview) != null);
        // The colligate tab's grid holds seven entries.
        assertEquals(7, ((GridView) main.findViewById(R.id.gridview)).getAdapter().getCount());
        assertTrue(main.findViewById(R.id.buttom_colligate).isSelected());

        main.findViewById(R.id.buttom_layout_me).performClick();
        waitFor(() -> main.findViewById(R.id.mine_list) != null);
        ListView mine = ((com.handmark.pulltorefresh.library.PullToRefreshListView) main.findViewById(R.id.mine_list)).getRefreshableView();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < mine.getAdapter().getCount(); i++) {
            Object item = mine.getAdapter().getItem(i);
            // The adapter holds entries of other types besides MineItemData; only the text rows
            // are collected.
            if (item instanceof com.zenronor.qyjp.mine.MineItemData) {
                rows.append(((com.zenronor.qyjp.mine.MineItemData) item).mText).append('|');
            }
        }
        // Without a login the mine tab offers only help and about, with login shown and logout
        // hidden.
        assertEquals("系统帮助|关于我们|", rows.toString());
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.btn_login).getVisibility());
        assertTrue(main.findViewById(R.id.btn_logout).getVisibility() != android.view.View.VISIBLE);
    }
}
