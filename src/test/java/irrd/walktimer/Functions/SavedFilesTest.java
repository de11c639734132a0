/*
 * Checks that a walk recording and its analysis results come back unchanged after being saved to
 * files and loaded again, and that a path to a file that does not exist ends in an error toast.
 * Each test gets its own MainActivity under Robolectric. AsyncTask work runs inline, so idling the
 * main looper once finishes an analysis. Recordings go from SyntheticWalk arrays through
 * SaveRawDataFunction and are read back through LoadDataFunction's static getters. Results are
 * written by the analysis into the TESTDATA folder, read as text by the test, and reloaded into
 * ResultData.
 */
package irrd.walktimer.Functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import irrd.walktimer.Activities.MainActivity;
import irrd.walktimer.Data.ResultData;
import irrd.walktimer.R;
import irrd.walktimer.SyntheticWalk;
import irrd.walktimer.WalkDriver;

@RunWith(RobolectricTestRunner.class)
public class SavedFilesTest {
    private MainActivity main;

    @Before
    public void start() {
        // Running each AsyncTask's background work on the calling thread means only the
        // main-thread steps it posts are left, and a single looper idle runs them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void rawFileLoadsBackWithItsSamplesAndBeaconRows() throws Exception {
        // One second of standing and four of walking give 250 samples at 50 a second and 100
        // beacon rows at 20 a second.
        SyntheticWalk walk = new SyntheticWalk(1, 4);
        File raw = new SaveRawDataFunction(main).saveRawData(walk.count, walk.time, walk.accelX, walk.accelY, walk.accelZ,
                walk.azimuth, walk.pitch, walk.roll, walk.gyroX, walk.gyroY, walk.gyroZ, walk.linX, walk.linY, walk.linZ,
                walk.firstRssi, walk.secondRssi, walk.beaconTime, walk.beaconCount, walk.firstStamp, walk.secondStamp, 6.5f);
        assertTrue(raw.getName().startsWith("RAW_DATA_"));

        LoadDataFunction.loadRawDataFunction(raw.getPath());
        assertEquals(walk.count, LoadDataFunction.getRawCount());
        assertEquals(walk.beaconCount, LoadDataFunction.beaconCount);
        assertEquals(6.5f, LoadDataFunction.getWalkWayLength(), 0);
        for (int i = 0; i < walk.count; i++) {
            // Only the time column is compared with a tolerance of 0.001; every other checked
            // column must match exactly.
            assertEquals(walk.time[i], LoadDataFunction.getSystemTime()[i], 0.001);
            assertEquals(walk.accelZ[i], LoadDataFunction.getAccelerometerZ()[i], 0);
            assertEquals(walk.azimuth[i], LoadDataFunction.getAzimuthArray()[i], 0);
            assertEquals(walk.linX[i], LoadDataFunction.getXlinaccel()[i], 0);
            assertEquals(walk.linZ[i], LoadDataFunction.getZlinaccel()[i], 0);
        }
        assertTrue(Arrays.equals(walk.firstRssi, LoadDataFunction.getFirstBeaconmRssi()));
        assertTrue(Arrays.equals(walk.secondRssi, LoadDataFunction.getSecondBeaconmRssi()));
        assertTrue(Arrays.equals(walk.secondStamp, LoadDataFunction.getSecondBeacTimeStamp()));
        // Only the last beacon time is compared, so a beacon row lost or shifted at the end of the
        // file shows up here.
        assertEquals(walk.beaconTime[walk.beaconCount - 1], LoadDataFunction.getBeaconSystemTime()[walk.beaconCount - 1], 0);
    }

    @Test
    public void resultsFileKeepsEveryCadencePoint() throws Exception {
        // Twelve seconds of walking over a 6 m walkway; the results file is then expected as the
        // first entry of the TESTDATA folder.
        new SyntheticWalk(0, 12).analyse(main, 6);
        shadowOf(Looper.getMainLooper()).idle();
        File results = WalkDriver.saved(main, "TESTDATA")[0];
        List<String> lines = Files.readAllLines(results.toPath());
        // The cadence values sit on the line after this heading and their times on the line after
        // that. The loop below skips field 0 of each, so field i is compared with array slot i -
        // 1.
        String[] cadence = lines.get(lines.indexOf("Cadence for each step (steps/min)") + 1).split(",");
        String[] times = lines.get(lines.indexOf("Cadence for each step (steps/min)") + 2).split(",");
        int steps = ResultData.steps[0];

        // Fresh arrays and a zeroed step count mean the checks pass only if the loader refills
        // them, not because the analysis left its values behind.
        ResultData.timeCadenceX = new float[5000];
        ResultData.timeCadenceY = new float[5000];
        ResultData.steps[0] = 0;
        LoadDataFunction.loadResultDataFunction(results.getPath());
        assertEquals(steps, ResultData.steps[0]);
        assertEquals(cadence.length, ResultData.cadenceCount);
        for (int i = 1; i < cadence.length; i++) {
            assertEquals(Float.parseFloat(cadence[i]), ResultData.timeCadenceY[i - 1], 0);
            assertEquals(Float.parseFloat(times[i]), ResultData.timeCadenceX[i - 1], 0);
        }
        // At 2 steps a second the cadence is about 120 steps/min, so a first point above 100 shows
        // that real values were loaded.
        assertTrue(ResultData.timeCadenceY[0] > 100);
    }

    @Test
    public void unreadableFileIsReportedAsAnError() {
        // A path under RAWDATA that does not exist; the task is given a String, so it loads from a
        // file instead of taking live arrays.
        new MainFunctionTask(main).execute(new File(main.getExternalFilesDir(null), "WalkTimer/RAWDATA/missing.csv").getPath());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Error Occurred!", ShadowToast.getTextOfLatestToast());
        assertEquals("00:00    0m/s", ((TextView) main.findViewById(R.id.indicator)).getText().toString());
    }
}
