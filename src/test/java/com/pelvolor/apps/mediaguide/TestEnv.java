package com.pelvolor.apps.mediaguide;

import android.os.Looper;

import com.facebook.FacebookSdk;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.model.AuthToken;
import com.pelvolor.apps.mediaguide.stubserver.StubServer;

import org.robolectric.Shadows;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import io.realm.Realm;

/**
 * What every test of a job needs: the stand-in server started and the app pointed at it, an empty
 * store, no Facebook SDK traffic, and a way to wait for background work.
 */
public final class TestEnv {
    public final StubServer server = new StubServer(StubServer.CATALOGUE);

    public static TestEnv start() throws IOException {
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
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
