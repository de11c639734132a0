/*
 * Checks in one Robolectric pass that beacons sighted while MainActivity runs become the choices
 * in the settings lists, and that the choices made there and the raw-data settings reach the walk
 * test when MainActivity resumes. choose() mirrors the list dialog by asking the listener before
 * storing a value. The last steps show that, with raw logging off, saving raw data writes no file.
 */
package irrd.walktimer.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import irrd.walktimer.Data.CommonData;
import irrd.walktimer.Functions.SaveRawDataFunction;
import irrd.walktimer.SyntheticWalk;
import irrd.walktimer.WalkDriver;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Picks a value the way the list's dialog does. */
    private static void choose(ListPreference list, String value) {
        // The value is stored only when the listener accepts it, as the dialog does;
        // SettingsActivity's listener accepts every value and also sets the static field.
        if (list.getOnPreferenceChangeListener().onPreferenceChange(list, value)) {
            list.setValue(value);
        }
    }

    @Test
    public void beaconChoiceAndRawDataSettingsReachTheWalkTest() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Sighted second then first, yet both lists below show FIRST before SECOND, because
        // beaconsDetected is sorted by address.
        WalkDriver.sight(WalkDriver.SECOND, -70);
        WalkDriver.sight(WalkDriver.FIRST, -60);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListPreference first = (ListPreference) settings.findPreference("pre_first_beacon");
        ListPreference second = (ListPreference) settings.findPreference("pre_second_beacon");
        assertArrayEquals(new String[]{WalkDriver.FIRST, WalkDriver.SECOND}, first.getEntryValues());
        assertArrayEquals(new String[]{WalkDriver.FIRST, WalkDriver.SECOND}, second.getEntries());

        // Swapped, so the checks show the choice made here and not the listing order.
        choose(first, WalkDriver.SECOND);
        choose(second, WalkDriver.FIRST);
        assertEquals(WalkDriver.SECOND, SettingsActivity.firstBeacon);
        assertEquals(WalkDriver.FIRST, SettingsActivity.secondBeacon);

        ((CheckBoxPreference) settings.findPreference("pre_log_raw_data")).setChecked(false);
        ((EditTextPreference) settings.findPreference("pre_raw_file_name")).setText("hall");
        // Clearing the static fields proves that the resume below reloads them from the saved
        // preferences.
        SettingsActivity.firstBeacon = SettingsActivity.secondBeacon = "";
        main.pause().resume();

        assertEquals(WalkDriver.SECOND, SettingsActivity.firstBeacon);
        assertEquals(WalkDriver.FIRST, SettingsActivity.secondBeacon);
        assertFalse(CommonData.getInstance().getLogRawData());
        assertEquals("hall", CommonData.getInstance().getRawDataFileName());
        SyntheticWalk walk = new SyntheticWalk(0, 2);
        // With logging off, saveRawData returns null and nothing is written to RAWDATA.
        assertNull(new SaveRawDataFunction(main.get()).saveRawData(walk.count, walk.time, walk.accelX, walk.accelY, walk.accelZ,
                walk.azimuth, walk.pitch, walk.roll, walk.gyroX, walk.gyroY, walk.gyroZ, walk.linX, walk.linY, walk.linZ,
                walk.firstRssi, walk.secondRssi, walk.beaconTime, walk.beaconCount, walk.firstStamp, walk.secondStamp, 6));
        assertEquals(0, WalkDriver.saved(main.get(), "RAWDATA").length);
    }
}
