package irrd.walktimer.Threads;

import android.os.Handler;

import irrd.walktimer.Bluetooth.BluetoothLeDeviceStore;

//Deletes the detected bluetooth data every 5 seconds

public class DeleteBluetooth implements Runnable {

	private static BluetoothLeDeviceStore bluetoothStore;
	private final Handler mHandler = new Handler();

	/**
	 * Reschedules itself every 5000 ms on the Handler's thread until stop is called, and empties
	 * the device map. setBluetoothStore must be called before the first run.
	 */
	@Override
	public void run() {
		// Re-run after 5000 ms.
        mHandler.postDelayed(this, 5000);
        bluetoothStore.mDeviceMap.clear();
		
	}	

	public void stop() {
		mHandler.removeCallbacks(this);
	}
	
    public static void setBluetoothStore(BluetoothLeDeviceStore b){
    	bluetoothStore = b;
    }
}
