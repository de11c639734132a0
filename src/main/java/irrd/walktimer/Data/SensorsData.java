package irrd.walktimer.Data;

import android.location.Location;

/**
 * Static sensor state shared across threads: latest readings, a realtime buffer and a copy taken
 * for feature extraction.
 */
public class SensorsData {

    // Variable Initialization

    // Basics
    public static Location currentLocation;
    public static int currentDataTime       = 0;     // Current time in seconds
    public static float currentAccelerometerX = 0;   // Current acceleration in the X axis
    public static float currentAccelerometerY = 0;   // Current acceleration in the Y axis
    public static float currentAccelerometerZ = 0;   // Current acceleration in the Z axis
    public static float currentAzimuth        = 0;   // Current azimuth in degrees
    public static float currentPitch          = 0;   // Current pitch in degrees
    public static float currentRoll           = 0;   // Current roll in degrees

    // Extended
    public static float currentGravityX      = 0;    // Current gravity in the X axis
    public static float currentGravityY      = 0;    // Current gravity in the Y axis
    public static float currentGravityZ      = 0;    // Current gravity in the Z axis
    public static float currentGyroscopeX    = 0;    // Current gyroscope in the X axis
    public static float currentGyroscopeY    = 0;    // Current gyroscope in the Y axis
    public static float currentGyroscopeZ    = 0;    // Current gyroscope in the Z axis
    public static float currentLight         = 0;    // Current light intensity
    public static float currentLinearAccelerationX = 0;  // Current linear acceleration in X axis
    public static float currentLinearAccelerationY = 0;  // Current linear acceleration in Y axis
    public static float currentLinearAccelerationZ = 0;  // Current linear acceleration in Z axis
    public static float currentMagnetometerX  = 0;   // Current magnetic field in X axis
    public static float currentMagnetometerY  = 0;   // Current magnetic field  in Y axis
    public static float currentMagnetometerZ  = 0;   // Current magnetic field  in Z axis
    public static float currentProximity     = 0;    // Current proximity value
    public static float currentPressure      = 0;    // Current pressure
    public static float []currentRotationMatrix = new float[9]; // Current rotation matrix

    // Realtime arrays use all realtime data
    private static final int DATA_SIZE = 500; // Size for realtime data arrays

    public static       int  []dataTimeRealTime = new int[DATA_SIZE];   // Arrays for data time value from realtime data
    public static       float[]  xgravRealTime  = new float[DATA_SIZE]; // Arrays for gravity in the X axis from realtime data
    public static       float[]  ygravRealTime  = new float[DATA_SIZE]; // Arrays for gravity in the Y axis from realtime data
    public static       float[]  zgravRealTime  = new float[DATA_SIZE]; // Arrays for gravity in the Z axis from realtime data
    public static       float[]  xLinaccelRealTime = new float[DATA_SIZE];//Arrays for linear acceleration in the X axis from realtime data
    public static       float[]  yLinaccelRealTime = new float[DATA_SIZE];//Arrays for linear acceleration in the Y axis from realtime data
    public static       float[]  zLinaccelRealTime = new float[DATA_SIZE];//Arrays for linear acceleration in the Z axis from realtime data
    public static       float[]  gpsSpeedRealTime  = new float[DATA_SIZE];// Arrays for the GPS speed value from realtime data

    // Non-realtime arrays copies data being used for feature extraction into new arrays
    public static       int  []dataTime = new int[DATA_SIZE];   // Arrays for data time values
    public static       float[]   xgrav = new float[DATA_SIZE]; // Arrays for gravity in the X axis
    public static       float[]   ygrav = new float[DATA_SIZE]; // Arrays for gravity in the Y axis
    public static       float[]   zgrav = new float[DATA_SIZE]; // Arrays for gravity in the Z axis
    public static       float[]   xLinaccel = new float[DATA_SIZE]; // Arrays for linear acceleration in the X axis
    public static       float[]   yLinaccel = new float[DATA_SIZE]; // Arrays for linear acceleration in the Y axis
    public static       float[]   zLinaccel = new float[DATA_SIZE]; // Arrays for linear acceleration in the Z axis
    public static       float[]   gpsSpeed = new float[DATA_SIZE]; // Arrays for GPS speed

    // Methods
    public static void initializeCurrentValue() {
        currentAccelerometerX = 0;
        currentAccelerometerY = 0;
        currentAccelerometerZ = 0;
        currentAzimuth        = 0;
        currentPitch          = 0;
        currentRoll           = 0;
        currentGravityX       = 0;
        currentGravityY       = 0;
        currentGravityZ       = 0;
        currentGyroscopeX     = 0;
        currentGyroscopeY     = 0;
        currentGyroscopeZ     = 0;
        currentLight          = 0;
        currentLinearAccelerationX = 0;
        currentLinearAccelerationY = 0;
        currentLinearAccelerationZ = 0;
        currentMagnetometerX  = 0;
        currentMagnetometerY  = 0;
        currentMagnetometerZ  = 0;
        currentProximity      = 0;
        currentPressure       = 0;
    }

    /**
     * Copies array data into new arrays for use in calculation threads
     *
     */
    public static void copyArraysForFeature(int size) {
        System.arraycopy(dataTimeRealTime, 0, dataTime,        0, size);
        System.arraycopy(xgravRealTime,    0, xgrav,           0, size);
        System.arraycopy(ygravRealTime,    0, ygrav,           0, size);
        System.arraycopy(zgravRealTime,    0, zgrav,           0, size);
        System.arraycopy(xLinaccelRealTime,0, xLinaccel,       0, size);
        System.arraycopy(yLinaccelRealTime,0, yLinaccel,       0, size);
        System.arraycopy(zLinaccelRealTime,0, zLinaccel,       0, size);
        System.arraycopy(gpsSpeedRealTime, 0, gpsSpeed,        0, size);
    }

    /**
     * Renews the static arrays stored in SensorsData with new arrays
     *
     */
    public static void renewArray() {
        dataTimeRealTime  = new int[DATA_SIZE];
        xgravRealTime     = new float[DATA_SIZE];
        ygravRealTime     = new float[DATA_SIZE];
        zgravRealTime     = new float[DATA_SIZE];
        xLinaccelRealTime = new float[DATA_SIZE];
        yLinaccelRealTime = new float[DATA_SIZE];
        zLinaccelRealTime = new float[DATA_SIZE];
        gpsSpeedRealTime  = new float[DATA_SIZE];
    }

}
