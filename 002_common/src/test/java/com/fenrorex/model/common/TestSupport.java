package com.fenrorex.model.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fenrorex.model.common.framework.CommonApplicationServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared test steps: a fresh initApplication, and waiting while the main looper runs. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Statics outlive a test in Robolectric's sandbox, so the init flag is cleared first. */
    public static Application init() throws Exception {
        Field init = CommonApplicationServer.class.getDeclaredField("init");
        init.setAccessible(true);
        init.setBoolean(null, false);
        return CommonApplicationServer.initApplication(RuntimeEnvironment.getApplication());
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle(20);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
