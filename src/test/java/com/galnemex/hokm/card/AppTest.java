package com.galnemex.hokm.card;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests: the app under its host, a fresh process for each test (the singletons that
 * hold a previous test's application are let go), and the main looper driven on the fake clock
 * while the app's own threads (bots, jobs, HTTP) run for real.
 */
@RunWith(HostRunner.class)
public abstract class AppTest {

    @Before
    public void freshProcess() throws Exception {
        // Each field is static. Left set, it would keep the previous test's Application and
        // objects tied to it.
        reset("android.support.v4.content.LocalBroadcastManager", "instance");
        reset("com.soldenia.yajm.JobManager", "instance");
        reset("ir.talriza.client.reborn.VideoManager", "instance");
        reset("ir.talriza.client.reborn.RewardVideoManager", "instance");
        reset("ir.talriza.client.reborn.SkippableVideoManager", "instance");
        reset("com.galnemex.hokm.card.util.SoundEffects", "instance");
        // lastBackPressTime is set back to 0 so an earlier test's back press cannot count as the
        // first of a double press.
        reset("com.galnemex.hokm.card.GameActivity", "lastBackPressTime");
        // a test's own config values go; the app's defaults come back
        ((MainApplication) app()).setRemoteConfigDefaults();
    }

    private static void reset(String className, String fieldName) throws Exception {
        // getDeclaredField finds only fields declared on that class itself. A renamed field throws
        // here and fails every test.
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        // Field.set with null throws IllegalArgumentException on a primitive field, so a long gets
        // 0L. Any other primitive type would still throw.
        field.set(null, field.getType() == long.class ? (Object) 0L : null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper for ms of fake time, in small steps with a short real pause each, so
     * that the app's other threads can post their results.
     */
    protected static void run(long ms) {
        // Steps are 20 ms, and a length that is not a multiple rounds up: run(100) makes 5 steps,
        // and run(30) runs 40 ms.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pause();
        }
    }

    /**
     * Runs the main looper until the condition holds; fails after maxMs of fake time.
     */
    protected static void runUntil(BooleanSupplier condition, long maxMs) {
        // The condition is checked before each step. maxMs is fake time, so 600_000 allows 30_001
        // steps, each with at least a 1 ms real sleep.
        for (long t = 0; !condition.getAsBoolean(); t += 20) {
            if (t > maxMs)
                throw new AssertionError("condition not met after " + maxMs + " ms");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pause();
        }
    }

    /**
     * Starts the services the app asked for, as the host does (yajm's AsyncWorkerService).
     */
    protected static int startRequestedServices() throws Exception {
        int started = 0;
        // The loop stops once no started service is queued. startId counts 1, 2, 3 and so on.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; started++) {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            org.robolectric.Robolectric.buildService(service.asSubclass(android.app.Service.class), intent)
                    .create().startCommand(0, started + 1);
        }
        return started;
    }

    private static void pause() {
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            // The interrupt flag is restored rather than swallowed.
            Thread.currentThread().interrupt();
        }
    }
}
