/*
 * Runs StepsWalkFunction's analysis stages on SyntheticWalk data in the order the two helpers call
 * them. It then checks what those stages leave in ResultData, in TimeRunnable and in the
 * function's public fields. findSteps stores startIndex and endIndex in fields, so measureStrides
 * must follow findSteps on the same walk and the same instance. The cases cover beacon timing,
 * step count, cadence, speed and median step, a pause before walking, clipped acceleration, a step
 * on the first sample, and spread in a walk whose pace changes.
 */
package irrd.walktimer.Functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import irrd.walktimer.Data.ResultData;
import irrd.walktimer.SyntheticWalk;
import irrd.walktimer.Threads.TimeRunnable;

@RunWith(RobolectricTestRunner.class)
public class StepsWalkFunctionTest {
    /**
     * The activity is built but not set up, so no lifecycle method runs; it serves only as the
     * Context for StepsWalkFunction.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    private int startIndex, endIndex;

    /** Times the walk by the beacons, then searches the steps between them, as the analysis does. */
    private StepsWalkFunction findSteps(SyntheticWalk walk) {
        StepsWalkFunction steps = new StepsWalkFunction(activity);
        steps.filterBeaconData(walk.firstRssi, walk.secondRssi, walk.beaconTime, walk.beaconCount, walk.firstStamp, walk.secondStamp);
        // The beacon points are in milliseconds and are scaled to seconds to match the sample
        // times; with no pause, the peaks at 3 s and 9 s give about 3 and 9.
        float start = steps.getStartPoint() / 1000, end = steps.getEndPoint() / 1000;
        startIndex = 0;
        endIndex = walk.count - 1;
        // Scanning backwards, every sample later than a bound overwrites its index. The loop
        // therefore ends holding the first sample strictly after start, and the first after end.
        // If none is later, the defaults 0 and count - 1 stay.
        for (int i = walk.count - 1; i >= 0; i--) {
            if (walk.time[i] > start) startIndex = i;
            if (walk.time[i] > end) endIndex = i;
        }
        steps.filterData(walk.count, walk.linX, walk.linY, walk.linZ);
        steps.dataPrep(walk.count, walk.azimuth, walk.pitch, walk.roll, walk.gyroX, walk.gyroY, walk.gyroZ);
        steps.identifyTurnWalkway(walk.count);
        // 6 is the walkway length in metres, and end - start is the walk time between the beacons,
        // about 6 s here.
        steps.calcSteps(walk.count, walk.time, walk.linZ, 6, startIndex, endIndex, end - start);
        return steps;
    }

    /** Sides, strides and their statistics, as the analysis goes on after finding the steps. */
    private void measureStrides(StepsWalkFunction steps, SyntheticWalk walk) {
        steps.leftRightSteps(walk.linX, walk.time);
        steps.calcStrideParams(walk.time, walk.linX, walk.linY, walk.linZ, walk.azimuth, walk.pitch, walk.roll, startIndex, endIndex);
        steps.strideStepTiming();
        steps.calcStats(walk.linX, walk.linZ);
    }

    @Test
    public void beaconPeaksTimeTheWalk() {
        SyntheticWalk walk = new SyntheticWalk(2, 12);
        StepsWalkFunction steps = new StepsWalkFunction(activity);
        steps.filterBeaconData(walk.firstRssi, walk.secondRssi, walk.beaconTime, walk.beaconCount, walk.firstStamp, walk.secondStamp);

        float lap = SyntheticWalk.SECOND_PEAK - SyntheticWalk.FIRST_PEAK;
        assertEquals(lap, TimeRunnable.getTimeLap2(), 0.1);
        assertEquals(lap, TimeRunnable.getTimeLap(), 0.1);
        // time stamps count from the first beacon sample, here 2 s before the walk
        assertEquals(2000 + SyntheticWalk.FIRST_PEAK * 1000, steps.getStartPoint(), 100);
        assertEquals(2000 + SyntheticWalk.SECOND_PEAK * 1000, steps.getEndPoint(), 100);
        // The 6 m walkway covered in the 6 s between peaks gives 1 m/s.
        assertEquals(6 / lap, ResultData.speed[0], 0.1);
    }

    @Test
    public void regularWalkGivesItsStepsCadenceAndMedianStep() {
        StepsWalkFunction steps = findSteps(new SyntheticWalk(0, 12));

        float between = SyntheticWalk.SECOND_PEAK - SyntheticWalk.FIRST_PEAK;
        // The 6 s between beacons at 2 steps a second gives 12 steps, ±1; the cadence is 120
        // steps/min, ±10.
        assertEquals(between * SyntheticWalk.STEPS_PER_SECOND, ResultData.steps[0], 1);
        assertEquals(60 * SyntheticWalk.STEPS_PER_SECOND, ResultData.cadence[0], 10);
        assertEquals(6 / between, ResultData.speed[0], 0.01);
        // the median step lasts 25 samples at 50 samples a second
        assertEquals(25, steps.stepdurt[0], 1);
    }

    @Test
    public void aPauseBeforeWalkingDoesNotWidenTheLockWindow() {
        // Three standing seconds come first, with linZ at 0 and linY at -0.05, so the step search
        // must begin at the first beacon and not earlier.
        StepsWalkFunction steps = findSteps(new SyntheticWalk(3, 12));

        assertEquals((SyntheticWalk.SECOND_PEAK - SyntheticWalk.FIRST_PEAK) * SyntheticWalk.STEPS_PER_SECOND, ResultData.steps[0], 1);
        assertEquals(25, steps.stepdurt[0], 1);
    }

    @Test
    public void clippedAccelerationStillGivesTheSteps() {
        SyntheticWalk walk = new SyntheticWalk(0, 12);
        for (int i = 0; i < walk.count; i++) {
            // Clamping the ±2 swing to ±1.5 flattens every peak into a plateau, yet the same step
            // count must come out.
            walk.linZ[i] = Math.max(-1.5f, Math.min(1.5f, walk.linZ[i])); // a sensor that saturates
        }
        findSteps(walk);
        assertEquals((SyntheticWalk.SECOND_PEAK - SyntheticWalk.FIRST_PEAK) * SyntheticWalk.STEPS_PER_SECOND, ResultData.steps[0], 1);
    }

    @Test
    public void aStepOnTheFirstSampleIsGivenASide() {
        // the recording starts mid-stride just as the walker passes the first beacon
        SyntheticWalk walk = new SyntheticWalk(-3.02f, 15.02f);
        StepsWalkFunction steps = findSteps(walk);
        assertEquals(0, steps.walkway[0].index[0]);
        steps.leftRightSteps(walk.linX, walk.time);
        // Steps alternate sides, so the side of step 0 must be the negation of step 1's. This
        // holds only if the step on sample 0 gets a side at all.
        assertEquals(-steps.walkway[0].leftright[1], steps.walkway[0].leftright[0]);
    }

    @Test
    public void aWalkThatSpeedsUpAndSwaysHasSpreadInItsStepsStridesAndObliquity() {
        SyntheticWalk walk = new SyntheticWalk(0, 12);
        for (int i = 0; i < walk.count; i++) {
            // The phase's rate is 1.8 + 0.04t steps a second, from 1.8 at the start to about 2.28
            // at 12 s. Step and stride lengths therefore vary across the walk.
            double t = walk.time[i], phase = 2 * Math.PI * (1.8 * t + 0.02 * t * t); // 1.8 to 2.3 steps a second
            walk.linY[i] = walk.linZ[i] = (float) (2 * Math.sin(phase));
            walk.linX[i] = (float) Math.sin(phase / 2);
            walk.gyroZ[i] = (float) ((0.2 + 0.05 * t) * Math.sin(phase / 2)); // a growing turn of the pelvis
        }
        StepsWalkFunction steps = findSteps(walk);
        measureStrides(steps, walk);
        // For each of these arrays, element 3 must be positive and smaller than element 2, as the
        // test name says a changing pace should give.
        assertTrue(steps.rsteps[3] > 0 && steps.rsteps[3] < steps.rsteps[2]);
        assertTrue(steps.lsteps[3] > 0 && steps.lsteps[3] < steps.lsteps[2]);
        assertTrue(steps.strides[3] > 0 && steps.strides[3] < steps.strides[2]);
        assertTrue(ResultData.sdObliquity[0] > 0);
    }
}
