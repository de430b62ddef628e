/*
 * The app's start, run on Robolectric (the app's host here) against the stand-in server: starts the
 * server, points NetHelper.SERVERADDR at it, runs LaunchActivity until it opens MainActivity, and
 * prints what Home shows. Run it with the README's start command; a plain "mvn test" does not run
 * it (its name is not a test name).
 */
package qyjpserver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;

import com.zenronor.qyjp.R;
import com.zenronor.qyjp.coach.CoachPrivateData;
import com.zenronor.qyjp.main.LaunchActivity;
import com.zenronor.qyjp.main.MainActivity;
import com.zenronor.qyjp.main.NetHelper;
import com.zenronor.qyjp.main.SchoolPrivateData;
import com.zenronor.qyjp.main.ZczxPrivateData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchRun {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        NetHelper.SERVERADDR = server.url();
        try {
            LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            Intent next = null;
            for (int i = 0; i < 400 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
                next = shadowOf(launch).getNextStartedActivity();
            }
            if (next == null) {
                throw new AssertionError("LaunchActivity opened no screen");
            }
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            GridView schools = main.findViewById(R.id.push_school_grid);
            for (int i = 0; i < 400 && schools.getAdapter() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
            StringBuilder out = new StringBuilder("\n==== Home (" + next.getComponent().getShortClassName() + ") ====\n");
            out.append("推荐驾校:");
            Adapter a = schools.getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                out.append(' ').append(((SchoolPrivateData) a.getItem(i)).mSchoolName);
            }
            out.append("\n推荐教练:");
            a = ((GridView) main.findViewById(R.id.push_coach_grid)).getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                out.append(' ').append(((CoachPrivateData) a.getItem(i)).mCoachName);
            }
            out.append("\n政策资讯:");
            a = ((ListView) main.findViewById(R.id.push_policy_list)).getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                out.append("\n  ").append(((ZczxPrivateData) a.getItem(i)).mInfoTitle);
            }
            System.err.println(out.append('\n'));
        } finally {
            server.stop();
        }
    }
}
