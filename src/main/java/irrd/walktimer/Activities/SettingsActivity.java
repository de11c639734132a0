package irrd.walktimer.Activities;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import irrd.walktimer.Bluetooth.BluetoothLeDeviceStore;
import irrd.walktimer.R;

/**
 * Settings read by SettingsData, and the choice of the two beacons among those sighted.
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    // Addresses of the two beacons the walk runs between; compared with every sighted address.
    public static String firstBeacon = "", secondBeacon = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // The store is given this activity while the settings are open.
        BluetoothLeDeviceStore.setSettingsActivity(this);

        // beaconsDetected stays null until the first sighting
        String[] beacons = BluetoothLeDeviceStore.beaconsDetected == null ? new String[0] : BluetoothLeDeviceStore.beaconsDetected;
        setBeaconList("pre_first_beacon", beacons);
        setBeaconList("pre_second_beacon", beacons);
    }

    /**
     * Entries and values are the same addresses, so the stored preference is the address itself.
     */
    private void setBeaconList(String key, String[] beacons) {
        ListPreference list = (ListPreference) findPreference(key);
        list.setEntries(beacons);
        list.setEntryValues(beacons);
        list.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Any key other than the first beacon's counts as the second; only these two lists use
        // this listener.
        if ("pre_first_beacon".equals(preference.getKey())) {
            firstBeacon = (String) newValue;
        } else {
            secondBeacon = (String) newValue;
        }
        // Returning true lets the preference save the value, which MainActivity.onResume reads
        // back later.
        return true;
    }
}
