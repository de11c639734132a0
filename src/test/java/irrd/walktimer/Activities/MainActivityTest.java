/*
 * Robolectric tests that run MainActivity end to end: a WalkDriver supplies beacon sightings and
 * replays standing and walking over simulated seconds, the slider starts and stops the walk test,
 * and the saved files and on-screen results are checked. Each test gets a new activity whose
 * onResume has already loaded the two beacon addresses committed in start(). walk() opens each
 * scenario. slideBack() and the auto-stop after standing still are the two ways a test ends, and
 * checkResults() inspects what either leaves behind.
 */
package irrd.walktimer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import irrd.walktimer.Bluetooth.BluetoothLeDeviceStore;
import irrd.walktimer.CustomViews.Slider;
import irrd.walktimer.R;
import irrd.walktimer.Threads.MyBeaconRunnable;
import irrd.walktimer.WalkDriver;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"irrd.walktimer"})
public class MainActivityTest {
    private MainActivity activity;
    private WalkDriver driver;

    @Before
    public void start() {
        // as at the app's start: Robolectric's clock starts again for each test, the beacon state does not
        MyBeaconRunnable.firstBeacTimeStamp = MyBeaconRunnable.secondBeacTimeStamp = 0;
        // commit() writes synchronously, so the onResume run by setup() already reads these
        // addresses into SettingsActivity's fields.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pre_first_beacon", WalkDriver.FIRST).putString("pre_second_beacon", WalkDriver.SECOND).commit();
        // setup() takes the activity through create, start and resume, so the scan, the slider
        // listener and the preferences are all in place.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        driver = new WalkDriver(activity);
    }

    private TextView indicator() {
        return activity.findViewById(R.id.indicator);
    }

    @Test
    public void startShowsMainScreenAndScansForBeacons() {
        assertEquals("00:00", indicator().getText().toString());
        assertTrue(activity.findViewById(R.id.bar) instanceof Slider);
        assertTrue(activity.findViewById(R.id.fileName) instanceof TextView);
        // onCreate registered exactly one LE scan callback with the shadow adapter.
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());

        WalkDriver.sight("CC:00:00:00:00:09", -60);
        // A sighting of an address that is not a chosen beacon still shows in beaconsDetected, the
        // list the settings screen offers.
        assertEquals(Arrays.asList("CC:00:00:00:00:09"), Arrays.asList(BluetoothLeDeviceStore.beaconsDetected));
    }

    /** Slides to the end, stands through the 16 s of calibration and walks past the beacons for 8 s. */
    private void walk() {
        Slider slider = activity.findViewById(R.id.bar);
        // Reaching the maximum fires the listener, which starts the test.
        slider.setProgress(slider.getMax());
        driver.run(16.05, false, 99);
        // Still 00:00 after the 16 s of standing, so calibration time does not appear on the
        // indicator.
        assertEquals("00:00", indicator().getText().toString());
        driver.run(8, true, 0);
    }

    private void slideBack() {
        ((Slider) activity.findViewById(R.id.bar)).setProgress(0);
        // Runs the work the stop posted to the main looper, so the files exist before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void checkResults() throws Exception {
        File[] raw = WalkDriver.saved(activity, "RAWDATA");
        // Exactly one raw file and one results file are expected, so a test that saved twice fails
        // here.
        assertEquals(1, raw.length);
        List<String> rawLines = Files.readAllLines(raw[0].toPath());
        assertTrue(rawLines.get(0).startsWith("Distance between Beacons (m)="));
        assertTrue(rawLines.get(2).startsWith("System Time (ms)"));
        // The first line holds the beacon distance and the third the column header, and 24 s of
        // recording give more than 400 lines.
        assertTrue(rawLines.size() > 400);

        File[] results = WalkDriver.saved(activity, "TESTDATA");
        assertEquals(1, results.length);
        List<String> lines = Files.readAllLines(results[0].toPath());
        // Finds the line starting with Number of steps and parses the first comma-separated field
        // of the line after it, where the count is written.
        int steps = Integer.parseInt(lines.get(lines.indexOf(lines.stream().filter(l -> l.startsWith("Number of steps")).findFirst().get()) + 1).split(",")[0]);
        assertTrue("steps " + steps, steps > 0);

        // The indicator ends as the seconds, " s", four spaces, then the speed and "m/s".
        Matcher shown = Pattern.compile("([0-9.]+) s    ([0-9.]+)m/s").matcher(indicator().getText());
        assertTrue(indicator().getText().toString(), shown.matches());
        // the beacons' RSSI peaks are 4 s apart
        assertEquals(4.0, Double.parseDouble(shown.group(1)), 0.15);
        // The file name view shows the results file's full path.
        assertEquals("Walk File Path: " + results[0].getAbsolutePath(), ((TextView) activity.findViewById(R.id.fileName)).getText().toString());
    }

    @Test
    public void walkTestTimesTheWalkAndSavesResults() throws Exception {
        walk();
        // Shows 00:08, the 8 s of walking, with calibration not counted.
        assertEquals("00:08", indicator().getText().toString());
        slideBack();
        checkResults();
    }

    @Test
    public void standingStillEndsTheTestByItself() throws Exception {
        walk();
        // Five more seconds of standing after the walk trigger the auto-stop, which sets the
        // slider to 0 and so stops the test through the listener.
        driver.run(5, false, 99);
        assertEquals(0, ((Slider) activity.findViewById(R.id.bar)).getProgress());
        // Lets the stop's posted work finish before the same checks a manual stop gets.
        shadowOf(Looper.getMainLooper()).idle();
        checkResults();
    }

    @Test
    public void loadOpensTheResultsOfASavedFile() throws Exception {
        walk();
        slideBack();
        // Item 0 is the first RAWDATA file, since the load list puts that folder first; idling
        // lets the analysis finish and start the next screen.
        shadowOf(activity).clickMenuItem(R.id.action_load);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
    }
}
