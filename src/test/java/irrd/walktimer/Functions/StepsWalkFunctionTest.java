package irrd.walktimer.Functions;

import static org.junit.Assert.assertEquals;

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
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    /** Times the walk by the beacons, then searches the steps between them, as the analysis does. */
    private StepsWalkFunction findSteps(SyntheticWalk walk) {
        StepsWalkFunction steps = new StepsWalkFunction(activity);
        steps.filterBeaconData(walk.firstRssi, walk.secondRssi, walk.beaconTime, walk.beaconCount, walk.firstStamp, walk.secondStamp);
        float start = steps.getStartPoint() / 1000, end = steps.getEndPoint() / 1000;
        int startIndex = 0, endIndex = walk.count - 1;
        for (int i = walk.count - 1; i >= 0; i--) {
            if (walk.time[i] > start) startIndex = i;
            if (walk.time[i] > end) endIndex = i;
        }
        steps.filterData(walk.count, walk.linX, walk.linY, walk.linZ);
        steps.dataPrep(walk.count, walk.azimuth, walk.pitch, walk.roll, walk.gyroX, walk.gyroY, walk.gyroZ);
        steps.identifyTurnWalkway(walk.count);
        steps.calcSteps(walk.count, walk.time, walk.linZ, 6, startIndex, endIndex, end - start);
        return steps;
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
        assertEquals(6 / lap, ResultData.speed[0], 0.1);
    }

    @Test
    public void regularWalkGivesItsStepsCadenceAndMedianStep() {
        StepsWalkFunction steps = findSteps(new SyntheticWalk(0, 12));

        float between = SyntheticWalk.SECOND_PEAK - SyntheticWalk.FIRST_PEAK;
        assertEquals(between * SyntheticWalk.STEPS_PER_SECOND, ResultData.steps[0], 1);
        assertEquals(60 * SyntheticWalk.STEPS_PER_SECOND, ResultData.cadence[0], 10);
        assertEquals(6 / between, ResultData.speed[0], 0.01);
        // the median step lasts 25 samples at 50 samples a second
        assertEquals(25, steps.stepdurt[0], 1);
    }

    @Test
    public void aPauseBeforeWalkingDoesNotWidenTheLockWindow() {
        StepsWalkFunction steps = findSteps(new SyntheticWalk(3, 12));

        assertEquals((SyntheticWalk.SECOND_PEAK - SyntheticWalk.FIRST_PEAK) * SyntheticWalk.STEPS_PER_SECOND, ResultData.steps[0], 1);
        assertEquals(25, steps.stepdurt[0], 1);
    }
}
