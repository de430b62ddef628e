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
        // Each test is a new device: nobody is logged in to chat.
        com.hyphenate.chat.EMClient.getInstance().logout(false);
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

    /** MainActivity on the 我的 tab. */
    public static MainActivity mineTab() {
        MainActivity main = startMain(false);
        main.findViewById(R.id.buttom_layout_me).performClick();
        waitFor(() -> main.findViewById(R.id.mine_list) != null);
        return main;
    }

    static android.widget.ListView mineList(MainActivity main) {
        return ((com.handmark.pulltorefresh.library.PullToRefreshListView) main.findViewById(R.id.mine_list)).getRefreshableView();
    }

    /** The texts of the 我的 menu rows, in order. */
    public static java.util.List<String> menu(MainActivity main) {
        java.util.List<String> texts = new java.util.ArrayList<String>();
        android.widget.ListAdapter adapter = mineList(main).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof com.zenronor.qyjp.mine.MineItemData) {
                texts.add(((com.zenronor.qyjp.mine.MineItemData) adapter.getItem(i)).mText);
            }
        }
        return texts;
    }

    /** The 我的 row with that text, as its adapter draws it. */
    public static View menuRow(MainActivity main, String text) {
        android.widget.ListView list = mineList(main);
        android.widget.ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof com.zenronor.qyjp.mine.MineItemData
                    && ((com.zenronor.qyjp.mine.MineItemData) item).mText.equals(text)) {
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static final java.util.Map<Activity, Intent> sRequests = new java.util.HashMap<Activity, Intent>();

    /** The screen the activity last started for a result, opened as the system would. */
    public static <T extends Activity> T child(Activity parent) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(parent).getNextStartedActivityForResult().intent;
        shadowOf(parent).getNextStartedActivity();
        T child = open(intent);
        sRequests.put(child, intent);
        return child;
    }

    /** Hands the finished child's result back to the parent that started it. */
    public static void back(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(sRequests.remove(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Forgets the screens started so far, so that the next one can be told apart. */
    public static void forgetStarted(Activity any) {
        while (shadowOf(any).getNextStartedActivity() != null) {
            shadowOf(any).getNextStartedActivityForResult();
        }
    }

    /** Logs in from the 我的 tab with the role's radio button, and returns to 我的. */
    public static MainActivity loginAs(int roleRadio, String account, String password) {
        MainActivity main = mineTab();
        main.findViewById(R.id.btn_login).performClick();
        com.zenronor.qyjp.login.LoginActivity login = child(main);
        login.findViewById(roleRadio).performClick();
        ((android.widget.EditText) login.findViewById(R.id.account)).setText(account);
        ((android.widget.EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        back(main, login);
        waitFor(() -> main.findViewById(R.id.edit_login_name).getVisibility() == View.VISIBLE);
        return main;
    }

    /**
     * A server on 127.0.0.1 for the app to call in place of the stand-in: each request (path and
     * query) gets what the function returns, on a thread of its own, so that one reply may wait.
     */
    public static String relay(java.util.function.Function<String, String> answer) throws java.io.IOException {
        com.sun.net.httpserver.HttpServer relay = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        relay.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        relay.createContext("/", exchange -> {
            byte[] body = answer.apply(exchange.getRequestURI().toString()).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (java.io.OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        relay.start();
        return "http://127.0.0.1:" + relay.getAddress().getPort();
    }

    /** What the stand-in answers to the path and query, handed on once the latch is open. */
    public String standIn(String uri, java.util.concurrent.CountDownLatch latch) {
        try (java.io.InputStream in = new java.net.URL(server.url() + uri).openStream()) {
            String reply = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            latch.await();
            return reply;
        } catch (java.io.IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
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
