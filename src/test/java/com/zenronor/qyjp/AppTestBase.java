package com.zenronor.qyjp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenronor.qyjp.main.NetHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
