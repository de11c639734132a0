/*
 * Picks the two beacons whose addresses are configured in SettingsActivity out of a scanned device
 * list and publishes their readings through static fields. SensorDataRunnable copies those static
 * fields every 50 ms while it collects. UpdateBeaconData fills in the RSSI, the scan timestamp and
 * a millisecond clock, while DetectingBeacons fills in only beacon1 and beacon2.
 */
package irrd.walktimer.Threads;

import irrd.walktimer.Activities.SettingsActivity;

import java.util.Iterator;
import java.util.List;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

public class MyBeaconRunnable{
    protected static final String TAG = "MyBeaconRunnable";

    /**
     * Written only by DetectingBeacons; UpdateBeaconData leaves these two untouched.
     */
    public static int beacon1;
    public static int beacon2;
    private BluetoothLeDevice firstBeacon, secondBeacon;

    public static int firstBeaconmRssi;
    public static int secondBeaconmRssi;
    public static long firstBeacTimeStamp;
    public static long secondBeacTimeStamp;
    public static float currentTime;

    private boolean beaconStatus = false;

    private int i = 0;

    /**
     *  Stores RSSI and timestamp of the two configured beacons
     */

    public void UpdateBeaconData(List<BluetoothLeDevice> mBeaconData){
        // An empty list changes nothing, so every static keeps its last reading and currentTime
        // does not advance.
        if(mBeaconData.size()>0) {
            firstBeacon = SelectRecruitedBeacons(mBeaconData,1);
            secondBeacon = SelectRecruitedBeacons(mBeaconData,2);
            // A configured beacon missing from this scan keeps its previous RSSI and timestamp,
            // even though the instance field is now null.
            if(firstBeacon!=null) {
                firstBeaconmRssi = firstBeacon.getRssi();
                firstBeacTimeStamp = firstBeacon.getTimestamp();
            }
            if(secondBeacon!=null) {
                secondBeaconmRssi = secondBeacon.getRssi();
                secondBeacTimeStamp = secondBeacon.getTimestamp();
            }
            // The long division happens before the float conversion, so this holds whole
            // milliseconds from the nanosecond clock.
            currentTime = System.nanoTime() / 1000000;
        }
    }

    /**
     * Only updates RSSI values of the two configured beacons
     */

    public void DetectingBeacons(List<BluetoothLeDevice> mBeaconData){
        if(mBeaconData.size()>0) {
            firstBeacon = SelectRecruitedBeacons(mBeaconData,1);
            secondBeacon = SelectRecruitedBeacons(mBeaconData,2);
            if(firstBeacon!=null) {
                beacon1 = firstBeacon.getRssi();
            }
            if(secondBeacon!=null) {
                beacon2 = secondBeacon.getRssi();
            }
        }
    }

    /**
     * Returns the first device whose address equals the configured address for slot 1 or slot 2,
     * compared case-sensitively; any other slot number, or no match, gives null.
     */
    public BluetoothLeDevice SelectRecruitedBeacons(List<BluetoothLeDevice> mbLeDevice, int beacon){
        BluetoothLeDevice devicebeacon = null;
        for(Iterator<BluetoothLeDevice> iterator = mbLeDevice.iterator(); iterator.hasNext();) {
            BluetoothLeDevice device = iterator.next();
            if((device.getAddress().compareTo(SettingsActivity.firstBeacon) == 0 && beacon ==1)||(device.getAddress().compareTo(SettingsActivity.secondBeacon) == 0 && beacon ==2)){
                devicebeacon = device;
                break;
            }
        }
        return devicebeacon;
    }

    /**
     * The last selection made by either update method, which may be null.
     */
    public BluetoothLeDevice getBeacon1(){
        return firstBeacon;
    }
    public BluetoothLeDevice getBeacon2(){
        return secondBeacon;
    }
}
