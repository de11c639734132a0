/*
 * Robolectric tests of BluetoothLeDeviceStore: how sightings are kept per address and listed, how
 * the two chosen beacons' RSSI and timestamp are recorded only while MainHandler.beaconStart is
 * set, and how DeleteBluetooth empties the store every five seconds. sight() builds a
 * BluetoothLeDevice for an address with an empty scan record and a given timestamp, then idles the
 * main looper. The beacon state is static and shared with the rest of the app, so each test sets
 * what it relies on, and beaconStart is cleared after every test.
 */
package irrd.walktimer.Bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;

import irrd.walktimer.Activities.SettingsActivity;
import irrd.walktimer.Threads.DeleteBluetooth;
import irrd.walktimer.Threads.MainHandler;
import irrd.walktimer.Threads.MyBeaconRunnable;
import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

@RunWith(RobolectricTestRunner.class)
public class BeaconsTest {
    private final BluetoothLeDeviceStore store = new BluetoothLeDeviceStore();

    private void sight(String address, int rssi, long time) {
        store.addDevice(new BluetoothLeDevice(ShadowBluetoothDevice.newInstance(address), rssi, new byte[0], time));
        // Runs anything the store posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        // beaconStart is static; leaving it set would make later tests record beacons.
        MainHandler.beaconStart = false;
    }

    @Test
    public void storeKeepsNewestReadingPerAddressSortedByAddress() {
        sight("BB:00:00:00:00:02", -70, 1000);
        sight("AA:00:00:00:00:01", -60, 1000);
        sight("BB:00:00:00:00:02", -55, 1050);

        // One entry per address, sorted by address whatever the sighting order; BB's later
        // reading, -55 at 1050, replaced -70 at 1000.
        assertArrayEquals(new String[]{"AA:00:00:00:00:01", "BB:00:00:00:00:02"}, BluetoothLeDeviceStore.beaconsDetected);
        assertEquals(2, store.mDeviceMap.size());
        assertEquals(-55, store.mDeviceMap.get("BB:00:00:00:00:02").getRssi());
        assertEquals(1050, store.mDeviceMap.get("BB:00:00:00:00:02").getTimestamp());
    }

    @Test
    public void duringATestTheTwoChosenBeaconsAreRecorded() {
        SettingsActivity.firstBeacon = "AA:00:00:00:00:01";
        SettingsActivity.secondBeacon = "AA:00:00:00:00:02";
        // Zeroed so a recorded reading can be told apart from values left by other tests.
        MyBeaconRunnable.firstBeaconmRssi = MyBeaconRunnable.secondBeaconmRssi = 0;

        sight("AA:00:00:00:00:01", -61, 500);
        // With beaconStart still false nothing is recorded.
        assertEquals(0, MyBeaconRunnable.firstBeaconmRssi);

        MainHandler.beaconStart = true;
        // An address that is neither chosen beacon changes nothing.
        sight("CC:00:00:00:00:03", -40, 900);
        sight("AA:00:00:00:00:02", -72, 1000);
        sight("AA:00:00:00:00:01", -58, 1100);
        assertEquals(-58, MyBeaconRunnable.firstBeaconmRssi);
        assertEquals(1100, MyBeaconRunnable.firstBeacTimeStamp);
        assertEquals(-72, MyBeaconRunnable.secondBeaconmRssi);
        assertEquals(1000, MyBeaconRunnable.secondBeacTimeStamp);
    }

    @Test
    public void storeIsEmptiedEveryFiveSeconds() {
        DeleteBluetooth.setBluetoothStore(store);
        new DeleteBluetooth().run();
        sight("AA:00:00:00:00:01", -61, 500);

        // Still there 4900 ms after scheduling, gone at 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(1, store.mDeviceMap.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(store.mDeviceMap.isEmpty());

        sight("AA:00:00:00:00:01", -61, 5600);
        // The emptying repeats, so a later sighting is also gone within the next five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(store.mDeviceMap.isEmpty());
    }
}
