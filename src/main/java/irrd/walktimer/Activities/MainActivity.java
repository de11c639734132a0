/*
 * Runs the walk test's main screen. onCreate builds the handler and the beacon store, schedules
 * the store's periodic emptying and starts a Bluetooth LE scan whose sightings are added to the
 * store on the UI thread. The slider's listener starts the test when the slider reaches its
 * maximum and stops it when it returns to 0, and testRunning keeps each end to one call. onResume
 * reloads preferences into SettingsData, CommonData and the two beacon addresses each time the
 * screen comes back. onDestroy undoes the emptying and the scan, and the menu opens settings or
 * lists saved CSV files to analyse again.
 */
package irrd.walktimer.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.Toast;

import irrd.walktimer.Bluetooth.BluetoothLeDeviceStore;
import irrd.walktimer.CustomViews.Slider;
import irrd.walktimer.Data.CommonData;
import irrd.walktimer.Data.SettingsData;
import irrd.walktimer.Functions.MainFunctionTask;
import irrd.walktimer.R;
import irrd.walktimer.Threads.DeleteBluetooth;
import irrd.walktimer.Threads.MainHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

/**
 * The main screen: the slider starts and stops a walk test, a Bluetooth LE scan feeds the beacon
 * store, and the menu opens the settings or loads a saved file.
 */
public class MainActivity extends Activity {

    private MainHandler mainHandler;
    private BluetoothLeDeviceStore bluetoothStore;
    private DeleteBluetooth deleteBluetooth;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * True between a start and the next stop, so the listener starts or stops the test only once
     * even if it fires again at the same end.
     */
    private boolean testRunning = false;

    /**
     * Kept in a field because stopLeScan in onDestroy must be given the same callback instance
     * that startLeScan registered.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // The store and its handler belong to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each sighting is stamped with wall-clock milliseconds when it is handled;
                    // BeaconsTest shows the store keeps only the newest reading per address.
                    bluetoothStore.addDevice(new BluetoothLeDevice(device, rssi, scanRecord, System.currentTimeMillis()));
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mainHandler = new MainHandler(this);

        bluetoothStore = new BluetoothLeDeviceStore();
        // The static store reference is set before run() so the scheduled emptying works on this
        // activity's store; BeaconsTest shows it empties the store every five seconds on the main
        // looper.
        DeleteBluetooth.setBluetoothStore(bluetoothStore);
        deleteBluetooth = new DeleteBluetooth();
        deleteBluetooth.run();

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on a device without Bluetooth; then no scan runs and the
        // store stays empty, while the slider is still set up below.
        if (bluetoothAdapter != null) {
            bluetoothAdapter.startLeScan(leScanCallback);
        }

        Slider slider = findViewById(R.id.bar);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the two ends count: dragging from 0 to the maximum passes intermediate
                // values, which are ignored. startWalkTest gets the start moment in
                // System.nanoTime units, which are only meaningful as differences.
                if (progress == seekBar.getMax() && !testRunning) {
                    testRunning = true;
                    mainHandler.startWalkTest(System.nanoTime());
                } else if (progress == 0 && testRunning) {
                    // Also reached by TimeRunnable's auto-stop, which sets the slider to 0.
                    testRunning = false;
                    mainHandler.stopWalkTest();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on start and on return from the settings screen.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Must come first, because the CommonData setters below read the values SettingsData has
        // just taken from the preferences.
        SettingsData.setSettingsData(settings);
        CommonData.getInstance().setLogRawData(SettingsData.isLogRawData());
        CommonData.getInstance().setRawDataFileName(SettingsData.getRawDataFileName());
        // Restored from the same keys the settings lists write, so a saved choice comes back even
        // after the static fields were reset; an unset key gives an empty string.
        SettingsActivity.firstBeacon = settings.getString("pre_first_beacon", "");
        SettingsActivity.secondBeacon = settings.getString("pre_second_beacon", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the periodic emptying started in onCreate, then the scan, which needs the callback
        // object it was started with.
        deleteBluetooth.stop();
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_load) {
            showLoadDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists the saved raw and results files; the one picked is analysed again and shown on the
     * results screen.
     */
    private void showLoadDialog() {
        // RAWDATA files come before TESTDATA files, each folder sorted by path, so a dialog row
        // maps to the same position here. Example: RAWDATA holding b.csv, a.csv and notes.txt and
        // TESTDATA holding c.csv give a.csv, b.csv, c.csv.
        final List<File> files = new ArrayList<File>();
        for (String folder : new String[]{"RAWDATA", "TESTDATA"}) {
            File[] saved = new File(getExternalFilesDir(null) + "/WalkTimer/" + folder).listFiles();
            // listFiles returns null when the folder does not exist yet, such as before anything
            // was saved; that folder is then skipped.
            if (saved != null) {
                Arrays.sort(saved);
                for (File file : saved) {
                    if (file.getName().endsWith(".csv")) {
                        files.add(file);
                    }
                }
            }
        }
        // With no CSV in either folder a short toast is shown instead of the dialog.
        if (files.isEmpty()) {
            Toast.makeText(this, R.string.no_files, Toast.LENGTH_SHORT).show();
            return;
        }

        String[] names = new String[files.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = files.get(i).getName();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.load)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row, an index into both names and files; the task
                        // gets the absolute path and, as MainActivityTest shows, ends by opening
                        // ResultActivity.
                        new MainFunctionTask(MainActivity.this).execute(files.get(which).getAbsolutePath());
                    }
                })
                .show();
    }
}
