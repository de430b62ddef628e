package com.zenronor.qyjp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zenronor.qyjp.main.MainActivity;
import com.zenronor.qyjp.main.NetHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import qyjpserver.StandInServer;

/**
 * Starts the stand-in server for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        NetHelper.SERVERADDR = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity as LaunchActivity opens it ("refresh" as given), on the Home tab. */
    public static MainActivity startMain(boolean refresh) {
        Intent intent = new Intent().putExtra("refresh", refresh);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The next activity the given one started, after the looper has run; null when none. */
    public static Intent nextStarted(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Pulls the view down (or up), as a finger would, by calling its refresh listener. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void pull(PullToRefreshBase view, boolean up) {
        try {
            java.lang.reflect.Field f2 = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            f2.setAccessible(true);
            PullToRefreshBase.OnRefreshListener2 l2 = (PullToRefreshBase.OnRefreshListener2) f2.get(view);
            if (l2 != null) {
                if (up) {
                    l2.onPullUpToRefresh(view);
                } else {
                    l2.onPullDownToRefresh(view);
                }
                return;
            }
            java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
            f.setAccessible(true);
            ((PullToRefreshBase.OnRefreshListener) f.get(view)).onRefresh(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static String lastToast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The back arrow of a TitleBar. */
    public static View titleBack(View titleBar) {
        ViewGroup group = (ViewGroup) titleBar;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ImageView) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError("no back arrow");
    }
}
