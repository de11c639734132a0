/*
 * Keeps the Bluetooth LE devices seen in a scan, one entry per address, and passes them on for
 * beacon processing. Each time addDevice records a device, it rebuilds the static beaconsDetected
 * array of addresses. When MainHandler.beaconStart is set, it also posts collectBeaconData to
 * mHandler. That runnable hands the sorted device list to the shared MyBeaconRunnable.
 * getDeviceList supplies the address-sorted order that both of these use.
 */
package irrd.walktimer.Bluetooth;

import android.os.Handler;

import irrd.walktimer.Activities.SettingsActivity;
import irrd.walktimer.Threads.MainHandler;
import irrd.walktimer.Threads.MyBeaconRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

public class BluetoothLeDeviceStore {
    private static SettingsActivity settingsActivity;

    private Handler mHandler = new Handler();

    private MyBeaconRunnable myBeaconRunnable = new MyBeaconRunnable();

    /**
     * The list is built when the handler runs this task, not when it is posted, so it holds
     * whatever the map contains at that moment.
     */
    private Runnable collectBeaconData = new Runnable(){
        @Override
        public void run(){
            myBeaconRunnable.UpdateBeaconData(getDeviceList());
        }
    };

    /**********************************  BEACON LOGO SELECTION  *********************************/
    public static String logoPath = "";
    public static boolean logoExist = false;
    /**********************************  END OF BEACON LOGO SELECTION  *******************************/

    public final Map<String, BluetoothLeDevice> mDeviceMap = new HashMap<String, BluetoothLeDevice>();
    public static String[] beaconsDetected;

    public void addDevice(BluetoothLeDevice device) {
        // For an address already stored, the first device object stays in the map and only gets
        // the new RSSI reading with its timestamp; the newer object is not kept.
        if (mDeviceMap.containsKey(device.getAddress())) {
            mDeviceMap.get(device.getAddress()).updateRssiReading(device.getTimestamp(), device.getRssi());
        } else {
            mDeviceMap.put(device.getAddress(), device);
        }

        // Runs after every add, so beaconsDetected always matches the map's current addresses in
        // sorted order.
        UpdateBeaconPreferenceList(getDeviceList());

        if(MainHandler.beaconStart) {
            // A delay of 0 still queues the task on the handler's looper instead of running it
            // here.
            mHandler.postDelayed(collectBeaconData, 0);
        }
    }

    public void deleteDevice(BluetoothLeDevice device) {
    }

    public BluetoothLeDeviceStore getInstance(){
        return this;
    }

    public MyBeaconRunnable getMyBeaconRunnable(){
        return myBeaconRunnable;
    }

    public void clear() {
        mDeviceMap.clear();
    }

    /**
     * Sorts a new list rather than the map, so callers can reorder or change it without touching
     * stored devices; for example, "a0:..." comes before "B1:..." because case is ignored.
     */
    public List<BluetoothLeDevice> getDeviceList() {
        final List<BluetoothLeDevice> devices = new ArrayList<BluetoothLeDevice>(mDeviceMap.values());

        Collections.sort(devices, new Comparator<BluetoothLeDevice>() {
            @Override
            public int compare(BluetoothLeDevice arg0, BluetoothLeDevice arg1) {
                return arg0.getAddress().compareToIgnoreCase(arg1.getAddress());
            }
        });

        return devices;
    }


    /**
     * Writes slot i from the i-th list element, so the array order follows the list order passed
     * in.
     */
    public void UpdateBeaconPreferenceList(List<BluetoothLeDevice> beacons){
        beaconsDetected = new String[beacons.size()];
        int beaconNumber = 0;
        for (BluetoothLeDevice beacon: beacons){
            beaconsDetected[beaconNumber] = beacon.getAddress();
            beaconNumber++;
        }

    }

    /**************************** GETTER AND SETTER *********************************/


    public static void setSettingsActivity(SettingsActivity s) { settingsActivity = s; }
}
