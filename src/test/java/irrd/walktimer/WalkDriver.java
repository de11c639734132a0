package irrd.walktimer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/**
 * Test helper: plays a person who stands, walks between two beacons and stands still again, by
 * feeding the sensors and the LE scan while stepping the main looper and the clock.
 */
public class WalkDriver {
    public static final String FIRST = "AA:00:00:00:00:01", SECOND = "AA:00:00:00:00:02";
    /**
     * 10 ms ticks give each sensor 100 events a second.
     */
    private static final int TICK_MS = 10;

    private final ShadowSensorManager sensors;
    private final Sensor accelerometer, linear, gravity;
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    public WalkDriver(Context context) {
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        linear = addSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        gravity = addSensor(Sensor.TYPE_GRAVITY);
        // Gyroscope and rotation vector are registered but never sent events.
        addSensor(Sensor.TYPE_GYROSCOPE);
        addSensor(Sensor.TYPE_ROTATION_VECTOR);
        // Gives both sounds a 200 ms duration and no preparation delay; a source not registered
        // this way makes ShadowMediaPlayer fail.
        for (int sound : new int[]{R.raw.start, R.raw.stop}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo(200, 0));
        }
        // the analysis runs at once on the main thread, so the test can wait on the looper alone
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    /**
     * Reports one sighting to each LE scan callback registered at the time; with none registered
     * nothing is sent.
     */
    public static void sight(String address, int rssi) {
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            callback.onLeScan(ShadowBluetoothDevice.newInstance(address), rssi, new byte[0]);
        }
    }

    /** RSSI that peaks at -50 dBm when the walker passes the beacon at peakSeconds. */
    private static int rssi(double t, double peakSeconds) {
        // At the peak this gives -50 dBm; 1 s away, about -69 dBm.
        return (int) Math.round(-80 + 30 * Math.exp(-Math.pow(t - peakSeconds, 2)));
    }

    /**
     * Steps the clock in 10 ms ticks for the given seconds. While walking, the vertical linear
     * acceleration swings at 2 steps a second and the sideways one at 1 Hz; standing, all is still.
     * Beacon sightings are given from beaconFrom (seconds of this call) on.
     */
    public void run(double seconds, boolean walking, double beaconFrom) {
        // seconds × 100 ticks; t restarts at 0 on each call.
        for (int tick = 0; tick < seconds * 1000 / TICK_MS; tick++) {
            double t = tick * TICK_MS / 1000.0;
            float swing = walking ? (float) (2 * Math.sin(2 * Math.PI * 2 * t)) : 0;
            float sway = walking ? (float) Math.sin(2 * Math.PI * t) : 0;
            send(gravity, 0.5f, 9.7f, 1.2f);
            send(linear, sway, swing, swing);
            send(accelerometer, sway + 0.5f, 9.7f + swing, 1.2f + swing);
            // From beaconFrom on, both beacons are seen every tick; they peak 2 s and 6 s after
            // beaconFrom.
            if (t >= beaconFrom) {
                sight(FIRST, rssi(t - beaconFrom, 2));
                sight(SECOND, rssi(t - beaconFrom, 6));
            }
            // The clock moves before the looper runs, so work delayed up to this tick can run in
            // it.
            ShadowSystemClock.advanceBy(Duration.ofMillis(TICK_MS));
            // At most 8 tasks per tick, so work that keeps posting cannot stall the run.
            for (int i = 0; i < 8 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
        }
    }

    private void send(Sensor sensor, float x, float y, float z) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{x, y, z}).build());
    }

    public static File[] saved(Activity activity, String folder) {
        // listFiles gives null when the folder does not exist; an empty array is returned instead.
        File[] files = new File(activity.getExternalFilesDir(null), "WalkTimer/" + folder).listFiles();
        return files == null ? new File[0] : files;
    }
}
