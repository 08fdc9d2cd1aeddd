package com.ixrorio.hsp;

import android.app.Activity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.platform.PlatformServer;

/** Test plumbing for the core tests: a fresh core per test, the stand-in, waiting for callbacks. */
final class CoreTestSupport {

    static final int GAME_NO = 1234;

    private CoreTestSupport() {
    }

    /** Drops the core left by an earlier test and creates one as HspJniUtil.initHSPCore does. */
    static Activity freshCore() throws Exception {
        Field instance = HSPCore.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HSPCore.createInstance(activity, GAME_NO, "1.2.0", "client-id");
        return activity;
    }

    static PlatformServer server() throws Exception {
        return PlatformServer.shared();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        ShadowLooper.idleMainLooper();
    }
}
