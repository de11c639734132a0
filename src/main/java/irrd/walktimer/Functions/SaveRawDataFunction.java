/*
 * Writes recorded walk sensor samples as CSV files in the app's external files directory, under
 * WalkTimer/RAWDATA. Each public save method checks the CommonData logging flag and a non-zero
 * count, gets a path from createRawDataFile, writes a header and then one row per sample index,
 * and returns that File, or null when nothing is saved. Write errors show a Toast on the current
 * Activity, which updateActivity can replace. saveRawData also resets two static beacon arrays on
 * SensorDataRunnable after its rows are written.
 */
package irrd.walktimer.Functions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.storage.StorageManager;
import android.widget.Toast;

import irrd.walktimer.Data.CommonData;
import irrd.walktimer.Threads.SensorDataRunnable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveRawDataFunction {
	
	/**
	 * Used as the Toast context and to reach the application context for the external files
	 * directory; updateActivity replaces it.
	 */
	private Activity mActivity;
	/**
	 * The shared CommonData singleton, read for the logging flag and the optional file name
	 * prefix.
	 */
	private CommonData data;
	public SaveRawDataFunction(Activity ac){
		mActivity=ac;
    	data = CommonData.getInstance();
	}
	
	//without beacon
	public File saveRawData2(int count, float[] systemTime,
			 						float[] accelerometerX, float[] accelerometerY, float[] accelerometerZ,
			 						float[] azimuthArray, float[] pitchArray, float[] rollArray,
			 						float[] xgyro, float[] ygyro, float[] zgyro,
			 						float[] xlinaccel, float[] ylinaccel, float[] zlinaccel,
			 						float[] firstFiltBeacon, float[] secondFiltBeacon){

		File raw_data=null;
		// With logging off or count 0, no file is made and null is returned.
		if (data.getLogRawData() && count!=0) {
			File rawDataFile = null;

			try {
				rawDataFile = createRawDataFile();
				raw_data=rawDataFile;

			} catch (IOException e) {
				Toast.makeText(mActivity, "Error occurred while creating file", Toast.LENGTH_SHORT).show();
			}

			try {
				FileOutputStream fos = new FileOutputStream(rawDataFile);
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));

		   		// A blank line comes before the header. Rows from this method fill only the first
		   		// 13 of the 18 header columns: time plus four groups of three sensor values.
		   		bw.newLine();
		 		 
				String line1 = "System Time (ms), ";
				line1 = line1.concat("Raw Accelerometer X (m/s2), Raw Accelerometer Y (m/s2), Raw Accelerometer Z (m/s2), ");
				line1 = line1.concat("Azimuth (deg), Pitch (deg), Roll (deg), ");
				line1 = line1.concat("Gyroscope X (rad/s), Gyroscope Y (rad/s), Gyroscope Z (rad/s), ");
				line1 = line1.concat("Linear Acceleration X (m/s2), Linear Acceleration Y (m/s2), Linear Acceleration Z (m/s2), ");
				line1 = line1.concat("First Beacon Rssi (dBm), Second Beacon Rssi (dBm), Beacon System Time (ms), ");
				line1 = line1.concat("First Beacon TimeStamp (), Second Beacon TimeStamp ()");
				bw.write(line1); bw.newLine();

				// Every array must hold at least count values. The time column is multiplied by
				// 1000 and truncated to int, so 1.2345 becomes 1234.
				for (int i = 0; i < count; i++) {

					//Sensor System Time
					bw.write(String.valueOf((int)(systemTime[i]*1000f)+", "));
					
					//raw accelerometer data
					bw.write(String.valueOf(accelerometerX[i]) + ", " +  String.valueOf(accelerometerY[i]) + 
								", " + String.valueOf(accelerometerZ[i]) + ", "); 

					//Azimuth, Pitch, and Roll
					bw.write(String.valueOf(azimuthArray[i]) + ", " +  String.valueOf(pitchArray[i]) + 
								", " + String.valueOf(rollArray[i]) + ", ");
					
					//raw gyroscope data
					bw.write(String.valueOf(xgyro[i]) + ", " +  String.valueOf(ygyro[i]) + 
							", " + String.valueOf(zgyro[i]) + ", "); 
					
					//linear acceleration data
					bw.write(String.valueOf(xlinaccel[i]) + ", " +  String.valueOf(ylinaccel[i]) + 
								", " + String.valueOf(zlinaccel[i])); 
					
					bw.newLine();
				}
	 
		        // Closing flushes the BufferedWriter; until then rows may sit in its buffer and
		        // not reach the file.
		        bw.close();
			} catch (IOException e) {
				Toast.makeText(mActivity, "Error occurred while writing file", Toast.LENGTH_SHORT).show();
			}
				
		}
		return raw_data;
	}
	
	
	
	/**
	 * Writes the same sensor columns as saveRawData2, preceded by two metadata lines (walkway
	 * length and beacon count) and followed by five beacon columns on the first beaconCount rows.
	 */
	@SuppressLint("SimpleDateFormat")
	public File saveRawData(int count, float[] systemTime,
	 						float[] accelerometerX, float[] accelerometerY, float[] accelerometerZ,
	 						float[] azimuthArray, float[] pitchArray, float[] rollArray,
	 						float[] xgyro, float[] ygyro, float[] zgyro,
	 						float[] xlinaccel, float[] ylinaccel, float[] zlinaccel,
	 						int[] firstBeaconmRssi, int[] secondBeaconmRssi, float[] beaconSystemTime,
	 						int beaconCount, long[] firstBeacTimeStamp, long[] secondBeacTimeStamp, float walkwayLength){

		File raw_data=null;
		if (data.getLogRawData() && count!=0) {
			File rawDataFile = null;

			try {
				rawDataFile = createRawDataFile();
				raw_data=rawDataFile;

			} catch (IOException e) {
				Toast.makeText(mActivity, "Error occurred while creating file", Toast.LENGTH_SHORT).show();
			}

			try {
				FileOutputStream fos = new FileOutputStream(rawDataFile);
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));

				// For example, walkwayLength 10 gives the line "Distance between Beacons (m)=
				// 10.0".
				String walkwayLine = "Distance between Beacons (m)= " + Float.toString(walkwayLength);
				bw.write(walkwayLine); bw.newLine();
				String beaconCntLine = "BeaconCount=" + Integer.toString(beaconCount);
				bw.write(beaconCntLine); bw.newLine(); 
		   		
				String line1 = "System Time (ms), ";
				line1 = line1.concat("Raw Accelerometer X (m/s2), Raw Accelerometer Y (m/s2), Raw Accelerometer Z (m/s2), ");
				line1 = line1.concat("Azimuth (deg), Pitch (deg), Roll (deg), ");
				line1 = line1.concat("Gyroscope X (rad/s), Gyroscope Y (rad/s), Gyroscope Z (rad/s), ");
				line1 = line1.concat("Linear Acceleration X (m/s2), Linear Acceleration Y (m/s2), Linear Acceleration Z (m/s2), ");
				line1 = line1.concat("First Beacon Rssi (dBm), Second Beacon Rssi (dBm), Beacon System Time (ms), ");
				line1 = line1.concat("First Beacon TimeStamp (), Second Beacon TimeStamp ()");
				bw.write(line1); bw.newLine();

				for (int i = 0; i < count; i++) {

					//Sensor System Time
					bw.write(String.valueOf((int)(systemTime[i]*1000f)+", "));
					
					//raw accelerometer data
					bw.write(String.valueOf(accelerometerX[i]) + ", " +  String.valueOf(accelerometerY[i]) + 
								", " + String.valueOf(accelerometerZ[i]) + ", "); 

					//Azimuth, Pitch, and Roll
					bw.write(String.valueOf(azimuthArray[i]) + ", " +  String.valueOf(pitchArray[i]) + 
								", " + String.valueOf(rollArray[i]) + ", ");

					//raw gyroscope data
					bw.write(String.valueOf(xgyro[i]) + ", " +  String.valueOf(ygyro[i]) + 
							", " + String.valueOf(zgyro[i]) + ", "); 
					
					//linear acceleration data
					bw.write(String.valueOf(xlinaccel[i]) + ", " +  String.valueOf(ylinaccel[i]) + 
								", " + String.valueOf(zlinaccel[i])); 
					
					// Beacon values are appended only while i is below beaconCount, each group
					// starting with ", ". With count 500 and beaconCount 120, rows 0 to 119 have
					// 18 values and the rest have 13. The beacon arrays need at least min(count,
					// beaconCount) entries.
					if (i < beaconCount){
					//beacon data
					bw.write(", "+String.valueOf(firstBeaconmRssi[i]) + ", " +  String.valueOf(secondBeaconmRssi[i]) + 
							", " + String.valueOf(beaconSystemTime[i])); 
					bw.write(", "+String.valueOf(firstBeacTimeStamp[i]) + ", " +  String.valueOf(secondBeacTimeStamp[i])); 
					}
						 						
					bw.newLine();
				}
				//Both of the arrays must be initialized here to clear the transferred data
				SensorDataRunnable.firstFilterBeaconStop = new float[20000];
				// These static arrays are replaced only when every row was written without an
				// IOException; if writing fails, the old arrays are kept.
				SensorDataRunnable.secondFilterBeaconStop = new float[20000];
	 
		        bw.close();
			} catch (IOException e) {
				Toast.makeText(mActivity, "Error occurred while writing file", Toast.LENGTH_SHORT).show();
			}
				
		}
		return raw_data;
	}

	/**
	 * Only builds the File path; the file itself is created when FileOutputStream opens it. The
	 * name is the stored prefix, or RAW_DATA when that is empty, plus "_" and a yyMMdd_HHmmss
	 * timestamp. Two saves in the same second with the same prefix get the same name, and the
	 * later one overwrites the earlier.
	 */
	@SuppressLint("SimpleDateFormat")
	private File createRawDataFile() throws IOException {

		String timeStamp = new SimpleDateFormat("yyMMdd_HHmmss").format(new Date());
		String rawDataFileName = null;
		// getRawDataFileName must return a non-null value here, or isEmpty throws.
		if (data.getRawDataFileName().isEmpty()){
			rawDataFileName = "RAW_DATA_" + timeStamp;
		}else{
			rawDataFileName = data.getRawDataFileName() + "_" + timeStamp;
		}

		//created using external storage 
		File storageDir = new File( mActivity.getApplicationContext().getExternalFilesDir( null ) + "/WalkTimer/RAWDATA" ); 

		if (!storageDir.exists()) {
			// The boolean result of mkdirs is not checked, so a directory that could not be made
			// only shows up when the stream is opened.
			storageDir.mkdirs();
		}

		File file = new File(storageDir + "/" + rawDataFileName + ".csv");
		return file;
	}
	
	/**
	 * Lets the caller swap in a newly created Activity, so later Toasts and storage lookups use
	 * the live one.
	 */
	public void updateActivity(Activity ac){
		mActivity=ac;
	}
	
	/**
	 * Calls StorageManager.getVolumeList through reflection and returns the path of the first
	 * volume whose isRemovable matches is_removale. It returns null when no volume matches or any
	 * reflective step throws one of the four caught exceptions.
	 */
	private static String getStoragePath(Context mContext, boolean is_removale) {
		
		StorageManager mStorageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
		
		try {
			
			Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
			Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
			Method getPath = storageVolumeClazz.getMethod("getPath");
			Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
			Object result = getVolumeList.invoke(mStorageManager);
	 
			final int length = Array.getLength(result);
			for (int i = 0; i < length; i++) {
				Object storageVolumeElement = Array.get(result, i);
				String s = (String) getPath.invoke(storageVolumeElement);
				// Casting to Boolean unboxes the reflective result before the comparison.
				boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
				if (is_removale == removable) {
					return s;
				}
			}
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		return null;	
    }

	/**
	 * Writes time plus filtered linear acceleration taken from s. Each of getFiltxlin, getFiltylin
	 * and getFiltzlin must return an array with at least count values; each getter is called once
	 * per row.
	 */
	public File saveRawData3(int count, float[] systemTime, StepsWalkFunction s) {

		File raw_data=null;
		if (data.getLogRawData() && count!=0) {
			File rawDataFile = null;

			try {
				rawDataFile = createRawDataFile();
				raw_data=rawDataFile;

			} catch (IOException e) {
				Toast.makeText(mActivity, "Error occurred while creating file", Toast.LENGTH_SHORT).show();
			}

			try {
				FileOutputStream fos = new FileOutputStream(rawDataFile);
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));  		 
				
				// As in saveRawData2, a blank line precedes this four-column header, and time is
				// written in the same seconds-to-milliseconds form.
				bw.newLine();
				String line1 = "System Time, Linear Acceleration X (m/s2), Linear Acceleration Y (m/s2), Linear Acceleration Z (m/s2)";
				bw.write(line1); bw.newLine();

				for (int i = 0; i < count; i++) {

					//Sensor System Time
					bw.write(String.valueOf((int)(systemTime[i]*1000f)+", "));
					
					//linear acceleration data after filtering
					bw.write(String.valueOf(s.getFiltxlin()[i]) + ", " +  String.valueOf(s.getFiltylin()[i]) + 
								", " + String.valueOf(s.getFiltzlin()[i])); 

					bw.newLine();
				}
	 
		        bw.close();
			} catch (IOException e) {
				Toast.makeText(mActivity, "Error occurred while writing file", Toast.LENGTH_SHORT).show();
			}
				
		}
		return raw_data;
	}



}
