/*
 * Feeds FeaturesDataRunnable and FeaturesDataRunnableInverse one second of samples at a time
 * through SensorsData's shared static arrays. It reads each second's class from
 * FeaturesData.stage1, one slot per second. classify expects the ninth moving second to come out
 * mobile and, after six still seconds, the fifteenth to come out immobile; earlier slots are
 * filled but not checked. A last case gives the inverse calculator a constant, tilted second and
 * expects zero range and variance.
 */
package irrd.walktimer.Threads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.IntConsumer;

import irrd.walktimer.Data.FeaturesData;
import irrd.walktimer.Data.SensorsData;

@RunWith(RobolectricTestRunner.class)
public class FeaturesDataRunnableTest {
    /**
     * The stage1 codes these tests expect for a moving second and for a still one.
     */
    private static final int MOBILE = 4, IMMOBILE = 1;
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    /** Hands one second of samples to the calculator, moving or still, and returns its stage 1. */
    private static int second(IntConsumer calculator, int slot, boolean moving) {
        // 50 samples make one second; moving, each linear axis swings with amplitude 2 at 2 cycles
        // a second, and gravity points along y.
        for (int i = 0; i < 50; i++) {
            float swing = moving ? (float) (2 * Math.sin(2 * Math.PI * 2 * i / 50.0)) : 0;
            SensorsData.xLinaccel[i] = SensorsData.yLinaccel[i] = SensorsData.zLinaccel[i] = swing;
            SensorsData.ygrav[i] = 9.8f;
            SensorsData.xgrav[i] = SensorsData.zgrav[i] = 0;
        }
        // The calculator is told how many samples to read; idling the looper runs whatever it
        // posted to the main thread before stage1 is read.
        calculator.accept(50);
        shadowOf(Looper.getMainLooper()).idle();
        return FeaturesData.stage1[slot];
    }

    private static void classify(IntConsumer calculator) {
        // Called before slot 0 is filled, so each run starts from the arrays renewArray gives.
        FeaturesData.renewArray();
        for (int slot = 0; slot < 8; slot++) {
            second(calculator, slot, true);
        }
        // The first eight moving seconds only build up history; the ninth must read mobile.
        assertEquals(MOBILE, second(calculator, 8, true));
        for (int slot = 9; slot < 14; slot++) {
            second(calculator, slot, false);
        }
        assertEquals(IMMOBILE, second(calculator, 14, false));
    }

    @Test
    public void movingSecondsAreMobileAndStillOnesImmobile() {
        classify(new FeaturesDataRunnable(activity)::startCalculatingFeature);
    }

    @Test
    public void inverseCalculatorClassifiesTheSame() {
        classify(new FeaturesDataRunnableInverse(activity)::startCalculatingFeature);
    }

    @Test
    public void inverseCalculatorFindsNoSpreadInAStillTiltedSecond() {
        FeaturesData.renewArray();
        for (int i = 0; i < 50; i++) {
            // Every sample is equal, so each axis's range and each gravity axis's variance must be
            // zero, even though the device is tilted off y.
            SensorsData.xLinaccel[i] = SensorsData.zLinaccel[i] = 0.3f;
            SensorsData.yLinaccel[i] = 0;
            SensorsData.xgrav[i] = 0.5f;
            SensorsData.ygrav[i] = 9.7f;
            SensorsData.zgrav[i] = 1.2f;
        }
        new FeaturesDataRunnableInverse(activity).startCalculatingFeature(50);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, FeaturesData.sumOfLinRanges[0], 1e-6);
        assertEquals(0, FeaturesData.sumOfGravVariance[0], 1e-6);
    }
}
