package com.pelvolor.apps.mediaguide;

import android.os.Looper;
import android.widget.PopupMenu;

import com.facebook.FacebookSdk;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.model.AuthToken;
import com.pelvolor.apps.mediaguide.stubserver.StubServer;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.realm.Realm;

/**
 * What every test needs: the stand-in server started and the app pointed at it, an empty
 * store, no Facebook SDK traffic, and a way to wait for background work.
 */
public final class TestEnv {
    public final StubServer server = new StubServer(StubServer.CATALOGUE);

    public static TestEnv start() throws IOException {
        settlePreviousTest();
        // a fresh bus, as a new process has: activities of earlier tests stay subscribed to the static one
        try {
            Field bus = BusProvider.class.getDeclaredField("instance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        TestEnv env = new TestEnv();
        env.server.start();
        env.server.pointApp();
        // the SDK's own start-up fetches go to real hosts: run none of them
        FacebookSdk.setExecutor(command -> { });
        Realm.deleteRealm(MyApplicationClass.getConfig());
        return env;
    }

    public void stop() {
        // a row menu a test chose from through its listener is still showing: close it with the test
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        if (menu != null) {
            menu.dismiss();
        }
        server.stop();
    }

    /** Stores the token of the given stand-in user as the app's sign-in stores it. */
    public String signIn(String username) {
        String token = server.signIn(username);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(new AuthToken(token, "bearer", 7776000L, "", "public", System.currentTimeMillis() / 1000));
        realm.commitTransaction();
        realm.close();
        return token;
    }

    /**
     * Lets the previous test's background work (HTTP calls, sync tasks, image loads) end, and runs
     * what it handed to the main thread: it belongs to screens that test has closed.
     */
    private static void settlePreviousTest() {
        long end = System.currentTimeMillis() + 20000;
        while (backgroundBusy() && System.currentTimeMillis() < end) {
            pause();
        }
        for (int i = 0; i < 10; i++) {
            try {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                return;
            } catch (RuntimeException leftover) {
                // a callback for a screen that no longer exists
            }
        }
    }

    /** True while another thread of a ThreadPoolExecutor (Retrofit, AsyncTask, Glide, ...) is running a task. */
    public static boolean backgroundBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = thread.getValue();
            boolean worker = false;
            boolean waiting = false;
            for (StackTraceElement frame : stack) {
                worker |= frame.getMethodName().equals("runWorker") && frame.getClassName().endsWith("ThreadPoolExecutor");
                // the Facebook SDK's own event logging waits for a Google service that never binds here
                waiting |= frame.getMethodName().equals("getTask") || frame.getClassName().startsWith("com.facebook.");
            }
            if (worker && !waiting && thread.getKey() != Thread.currentThread()) {
                return true;
            }
        }
        return false;
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for background work");
            }
            pause();
        }
    }
}
