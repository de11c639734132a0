/*
 * Stand-in for the Bluetooth LE library's device class (uk.co.alt236.bluetoothlelib), which no
 * registry here serves. Only what Walk Timer calls: one sighted device with its newest signal
 * strength reading.
 */
package uk.co.alt236.bluetoothlelib.device;

import android.bluetooth.BluetoothDevice;

public class BluetoothLeDevice {
    private final BluetoothDevice device;
    private int rssi;
    private long timestamp;

    /**
     * Ignores scanRecord, which the library parses into advertisement records.
     */
    public BluetoothLeDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
        this.device = device;
        this.rssi = rssi;
        this.timestamp = timestamp;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public int getRssi() {
        return rssi;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Keeps the reading unless an older one than the current arrives late.
     */
    public void updateRssiReading(long timestamp, int rssiReading) {
        if (timestamp >= this.timestamp) {
            this.timestamp = timestamp;
            this.rssi = rssiReading;
        }
    }
}
