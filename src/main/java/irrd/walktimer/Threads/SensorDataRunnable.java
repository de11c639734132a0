/*
 * Samples phone sensors and beacon RSSI on a fixed time grid into preallocated arrays, and hands
 * them to MainFunctionTask when collection stops. A SensorEventListener only keeps the latest
 * value of each sensor. Handler runnables that repost themselves with no delay copy those values
 * whenever elapsed time crosses the next 20 ms sensor slot or 50 ms beacon slot. An optional
 * calibration pass records 10 s of gravity and derives a rotation matrix; that matrix projects
 * gravity and linear acceleration into real-time arrays, which go to the two feature runnables
 * once per second. Callers register the listener, optionally start calibration, then start and
 * later stop collection.
 */
package irrd.walktimer.Threads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.Log;

import irrd.walktimer.Data.CommonData;
import irrd.walktimer.Data.FeaturesData;
import irrd.walktimer.Data.ResultData;
import irrd.walktimer.Data.SensorsData;
import irrd.walktimer.Data.SettingsData;
import irrd.walktimer.Functions.MainFunctionTask;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SensorDataRunnable {
    /**
     * Samples per second on the sensor grid; 50 Hz matches the 20 ms step hard-coded in
     * collecting() and also sets the size of each feature hand-off batch.
     */
    public static final int COLLECTING_FREQUENCY = 50;
    /**
     * 50 × 400 = 20000 slots, which holds 400 s of sensor samples at 20 ms or 1000 s of beacon
     * samples at 50 ms; writes stop once a counter reaches this size.
     */
    public static final int DATA_SIZE = COLLECTING_FREQUENCY * 400;

    /**
     * Slot in the SensorsData real-time arrays; it runs from 0 to 49 and is reset after each
     * hand-off to the feature runnables.
     */
    private static int realTimeIndex;
    private static final int CALIBRATION_TIME = 10;
    /**
     * Number of 20 ms calibration ticks taken so far; startCollectingData also sets it to zero.
     */
    private static long count;

    public static float[] firstFilterBeaconStop = new float[DATA_SIZE];
    public static float[] secondFilterBeaconStop = new float[DATA_SIZE];
    public static float zAcc[] = new float[DATA_SIZE];
    public static float zAccSD[] = new float[DATA_SIZE];
    /**
     * Number of 50-sample z-acceleration windows scored so far, and the slot in zAccSD that the
     * next score is written to.
     */
    public static int zCounter = 0;
    public static int firstBeaconPostCounter = 0;
    public static int secondBeaconPostCounter = 0;
    public static int peakCounter = 0;


    private float walkwayLength;

    /**
     * Set by collecting() once z acceleration has stayed still for three windows in a row; this
     * class only sets it and never clears it.
     */
    public static boolean shouldStopTest = false;
    public static boolean autoStop = true;

    private SensorEventListener mSensorEventListener;
    private SensorManager mSensorManager;

    //Accelerometer
    private float currentAccelerometerX;
    private float currentAccelerometerY;
    private float currentAccelerometerZ;

    //Gyroscope
    private float currentGyroscopeX;
    private float currentGyroscopeY;
    private float currentGyroscopeZ;

    //RotationMatrix
    private float [] rotationMatrix = new float [9];
    private float [] rotationVectorX = new float [CALIBRATION_TIME*COLLECTING_FREQUENCY];
    private float [] rotationVectorY = new float [CALIBRATION_TIME*COLLECTING_FREQUENCY];
    private float [] rotationVectorZ = new float [CALIBRATION_TIME*COLLECTING_FREQUENCY];

    //Linear Accelerometer
    private float currentLinearAccelerationX;
    private float currentLinearAccelerationY;
    private float currentLinearAccelerationZ;

    //Rotation
    private float currentOrientationX;
    private float currentOrientationY;
    private float currentOrientationZ;

    private int beaconCount;
    private int currentBeaconmRssi;

    private long startTime;

    /**
     * Wall-clock label for each sensor slot, formatted as HH:mm:ss:SSS in collecting().
     */
    private String[] dataTime = new String[DATA_SIZE];
    private float[] systemTime = new float[DATA_SIZE];
    private float[] beaconSystemTime = new float[DATA_SIZE];

    private long[] firstBeacTimeStamp = new long[DATA_SIZE];

    private long[] secondBeacTimeStamp = new long[DATA_SIZE];
    private float[] accelerometerX = new float[DATA_SIZE];
    private float[] accelerometerY = new float[DATA_SIZE];
    private float[] accelerometerZ = new float[DATA_SIZE];
    private float[] azimuthArray = new float[DATA_SIZE];
    private float[] pitchArray = new float[DATA_SIZE];
    private float[] rollArray = new float[DATA_SIZE];

    private float[] xgyro = new float[DATA_SIZE];
    private float[] ygyro = new float[DATA_SIZE];
    private float[] zgyro = new float[DATA_SIZE];
    private float[] xlinaccel = new float[DATA_SIZE];
    private float[] ylinaccel = new float[DATA_SIZE];
    private float[] zlinaccel = new float[DATA_SIZE];

    /**
     * One entry per 50 ms beacon slot, indexed by beaconCount rather than index.
     */
    private int[] firstBeaconmRssi = new int[DATA_SIZE];
    private int[] secondBeaconmRssi = new int[DATA_SIZE];
    /**
     * Next free slot in the sensor arrays; its final value is the sample count passed to
     * MainFunctionTask.
     */
    private static int index;

    private CommonData data;
    private FeaturesDataRunnable featuresDataRunnable;
    private FeaturesDataRunnableInverse featuresDataRunnableInverse;

    private Activity mActivity;
    private Handler mHandler;

    /**
     * Must run on a thread that has a Looper, because the no-argument Handler binds to the current
     * thread and both sampling runnables run on it.
     */
    public SensorDataRunnable(Activity activity){
        data = CommonData.getInstance();
        mHandler = new Handler();
        mSensorManager = (SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE);
        mSensorEventListener = new SensorEventListener() {

            @Override
            public void onSensorChanged(SensorEvent event) {
                Sensor sensor = event.sensor;
                // Each branch just overwrites the latest reading and nothing is buffered, so of
                // the events that arrive between two sampling ticks, only the last is kept.
                if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    currentAccelerometerX = event.values[0];
                    currentAccelerometerY = event.values[1];
                    currentAccelerometerZ = event.values[2];
                }else if(sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                    currentGyroscopeX = event.values[0];
                    currentGyroscopeY = event.values[1];
                    currentGyroscopeZ = event.values[2];
                }else if(sensor.getType() ==Sensor.TYPE_LINEAR_ACCELERATION) {
                    // The chained assignment stores the same value both here and in the shared
                    // SensorsData fields that the real-time projection reads.
                    currentLinearAccelerationX = SensorsData.currentLinearAccelerationX = event.values[0];
                    currentLinearAccelerationY = SensorsData.currentLinearAccelerationY = event.values[1];
                    currentLinearAccelerationZ = SensorsData.currentLinearAccelerationZ = event.values[2];
                }else if(sensor.getType() == Sensor.TYPE_ROTATION_VECTOR){

                    //Calculate Orientation of device
                    SensorManager.getRotationMatrixFromVector(inRotationMatrix , event.values);
                    // Swapping Y and Z before getOrientation gives angles for a device held
                    // upright rather than lying flat.
                    SensorManager.remapCoordinateSystem(inRotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, outRotationMatrix);
                    SensorManager.getOrientation(outRotationMatrix ,orientationVals);

                    currentOrientationX = (float)Math.toDegrees(orientationVals[0]);
                    // Azimuth comes back in the range -180 to 180; shifting negative values gives
                    // 0 to 360, so -90 becomes 270.
                    if (currentOrientationX < 0 ){
                        currentOrientationX += 360;
                    }
                    currentOrientationY = (float)Math.toDegrees(orientationVals[1]);
                    currentOrientationZ = (float)Math.toDegrees(orientationVals[2]);
                }else if (sensor.getType() ==Sensor.TYPE_GRAVITY) {
                    SensorsData.currentGravityX = event.values[0];
                    SensorsData.currentGravityY = event.values[1];
                    SensorsData.currentGravityZ = event.values[2];
                }
            }
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {}
        };

        mActivity = activity;
    }

    /* Register Sensor Callback */
    public void registerListener() {
        // Rate 0 is SENSOR_DELAY_FASTEST, so events arrive as fast as the hardware allows and the
        // 20 ms grid picks from them.
        mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 0);
        mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), 0);
        mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), 0);
        mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), 0);
        mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY), 0);
    }

    /* Start getting data  */

    private Runnable calibrateSensorData = new Runnable() {
        private long elapsedNanos;

        @Override
        public void run() {
            // Measured from startTime, which startCollectingData overwrites, so a calibration
            // runnable still posted at that point restarts its window from the collection start.
            elapsedNanos = System.nanoTime() - startTime;

            // Tick n fires once more than n × 20 ms have passed, so tick 3 waits until past 60 ms.
            // At most one tick is handled per run, so a late runnable catches up over several
            // runs.
            if (elapsedNanos > count*1000000000L/COLLECTING_FREQUENCY) {
                //Calibrating
                if(SettingsData.isStandCalibration()){
                    // Ticks 0 to 499 fill the 500 gravity slots and tick 500 computes the matrix;
                    // after that, ticks only advance the counter.
                    if (count<CALIBRATION_TIME*COLLECTING_FREQUENCY) {
                        collectCalibrationData((int)count);
                    }else if (count == CALIBRATION_TIME*COLLECTING_FREQUENCY){
                        calibrating();
                    }
                }
                // Advances even when stand calibration is off, so the timing check keeps moving
                // forward.
                count++;
            }

            // Zero delay turns this into a polling loop on the handler thread; timing comes from
            // the elapsed-time check, not from the post delay.
            mHandler.postDelayed(this , 0);
        }
    };

    public void startCalibratingData() {
        startTime = System.nanoTime();
        mHandler.postDelayed(calibrateSensorData,0);
    }

    /* Stop getting data  */
    public void stopCalibratingData() {
        // Only removes the runnable; the sensor listener stays registered until stopCollectingData
        // unregisters it.
        mHandler.removeCallbacks(calibrateSensorData);
    }

    private Runnable collectSensorData = new Runnable() {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void run() {

            // Read again on every tick, so the most recent value is the one that reaches
            // MainFunctionTask at stop.
            walkwayLength = data.getWalkLength();
            collecting();

            mHandler.postDelayed(this, 0);
        }
    };

    /* Start getting data  */
    public void startCollectingData(long time) {
        // The caller supplies a start time in System.nanoTime units, because collecting()
        // subtracts it from System.nanoTime().
        startTime = time;

        // Resets rotationMatrix to the identity, so projected rows stay unrotated until
        // calibrating() runs again.
        refreshData();
        // count is shared with calibrateSensorData, so zeroing it here restarts a calibration that
        // is still running.
        count = 0;
        beaconCount = 0;
        index = 0;

        //Start to calculate features
        featuresDataRunnable = new FeaturesDataRunnable(mActivity);
        featuresDataRunnableInverse = new FeaturesDataRunnableInverse(mActivity);

        mHandler.postDelayed(collectSensorData,0);
    }

    /* Stop getting data  */
    public void stopCollectingData() {
        // Removing the runnable first stops new samples from being written before the arrays are
        // handed over.
        mHandler.removeCallbacks(collectSensorData);
        mSensorManager.unregisterListener(mSensorEventListener);
        // If collection never started, the feature runnables are still null; the exception is
        // swallowed so the hand-off below still runs.
        try {
            featuresDataRunnable.stopCalculatingFeature();
            featuresDataRunnableInverse.stopCalculatingFeature();
        }
        catch (NullPointerException e){

        }

        // The full arrays are passed, but only the first index sensor slots and the first
        // beaconCount beacon slots hold data from this run.
        MainFunctionTask mainFunctionTask = new MainFunctionTask(mActivity);
        mainFunctionTask.execute(index , dataTime , systemTime , this.accelerometerX , this.accelerometerY , this.accelerometerZ , this.azimuthArray , this.pitchArray , this.rollArray , this.xgyro ,
                this.ygyro , this.zgyro , this.xlinaccel , this.ylinaccel , this.zlinaccel , this.firstBeaconmRssi, this.secondBeaconmRssi , this.beaconSystemTime , this.beaconCount,
                this.firstBeacTimeStamp, this.secondBeacTimeStamp, walkwayLength);

    }


    /**
     * Stores one gravity sample per calibration tick at slot i, which ranges from 0 to 499.
     */
    private void collectCalibrationData(int i){
        rotationVectorX[i] = SensorsData.currentGravityX;
        rotationVectorY[i] = SensorsData.currentGravityY;
        rotationVectorZ[i] = SensorsData.currentGravityZ;
    }

    private float firstBeaconMax = -1000;
    private float secondBeaconMax = -1000;

    private void collecting(){
        // Slot numbers come from elapsed time, so 65 ms gives sensor slot 3 and beacon slot 1.
        long elapsedNanos = System.nanoTime() - startTime;
        // sensor samples every 20 ms, beacon samples every 50 ms
        long indexForSensor = elapsedNanos / 20000000L;
        // Beacon slots use a 50 ms step, the same spacing as the beacon arrays in
        // MainFunctionTask's input.
        long indexForBeacon = elapsedNanos / 50000000;

        // Packed into an int as HHmmssSSS, so 13:05:07.123 becomes 130507123, well under the int
        // limit.
        SensorsData.currentDataTime = Integer.valueOf(new SimpleDateFormat("HHmmssSSS").format(new Date()));

        // These rows are written on every tick, while realTimeIndex only advances on sensor
        // ticks, so the slot is overwritten until a new sensor sample arrives.
        SensorsData.dataTimeRealTime[realTimeIndex] = SensorsData.currentDataTime;
        // Row-major 3×3 product of rotationMatrix and the current gravity vector; the three lines
        // below do the same for linear acceleration.
        SensorsData.xgravRealTime  [realTimeIndex] = rotationMatrix[0]*SensorsData.currentGravityX + rotationMatrix[1]*SensorsData.currentGravityY + rotationMatrix[2]*SensorsData.currentGravityZ;
        SensorsData.ygravRealTime  [realTimeIndex] = rotationMatrix[3]*SensorsData.currentGravityX + rotationMatrix[4]*SensorsData.currentGravityY + rotationMatrix[5]*SensorsData.currentGravityZ;
        SensorsData.zgravRealTime  [realTimeIndex] = rotationMatrix[6]*SensorsData.currentGravityX + rotationMatrix[7]*SensorsData.currentGravityY + rotationMatrix[8]*SensorsData.currentGravityZ;

        SensorsData.xLinaccelRealTime[realTimeIndex] = rotationMatrix[0]*SensorsData.currentLinearAccelerationX + rotationMatrix[1]*SensorsData.currentLinearAccelerationY + rotationMatrix[2]*SensorsData.currentLinearAccelerationZ;
        SensorsData.yLinaccelRealTime[realTimeIndex] = rotationMatrix[3]*SensorsData.currentLinearAccelerationX + rotationMatrix[4]*SensorsData.currentLinearAccelerationY + rotationMatrix[5]*SensorsData.currentLinearAccelerationZ;
        SensorsData.zLinaccelRealTime[realTimeIndex] = rotationMatrix[6]*SensorsData.currentLinearAccelerationX + rotationMatrix[7]*SensorsData.currentLinearAccelerationY + rotationMatrix[8]*SensorsData.currentLinearAccelerationZ;

        // Slot index is written once floor(elapsed / 20 ms) exceeds it, so slot 0 fills after 20
        // ms, and at most one slot is written per run. The DATA_SIZE bound stops all writes after
        // 20000 samples.
        if (indexForSensor>index && index< DATA_SIZE) {
            dataTime       [index] = new SimpleDateFormat("HH:mm:ss:SSS").format(new Date());
            systemTime     [index] = (float) (elapsedNanos/1000000000.0);
            accelerometerX [index] = currentAccelerometerX;
            accelerometerY [index] = currentAccelerometerY;
            accelerometerZ [index] = currentAccelerometerZ;
            azimuthArray   [index] = currentOrientationX;
            pitchArray     [index] = currentOrientationY;
            rollArray      [index] = currentOrientationZ;
            xgyro          [index] = currentGyroscopeX;
            ygyro          [index] = currentGyroscopeY;
            zgyro          [index] = currentGyroscopeZ;
            xlinaccel      [index] = currentLinearAccelerationX;
            ylinaccel      [index] = currentLinearAccelerationY;
            zlinaccel      [index] = currentLinearAccelerationZ;
            zAcc[index] = currentAccelerometerZ;
            // variance of z acceleration over every 50 samples
            if(index%50 ==0 &&index!= 0){
                // Runs at index 50, 100 and so on, scoring the 50 samples just before the current
                // one, which is the last second.
                float sum = 0.0f;
                for(int i =  index-50; i<index;i++){
                    sum += zAcc[i];
                }
                // Mean of the window; the squared deviations from it are then summed into the
                // zCounter slot.
                float zAccAvg = (sum/50.0f);
                for(int j =0; j<50;j++){
                    zAccSD[zCounter] += Math.pow((zAcc[index - 50 + j]-zAccAvg),2);
                }
                // Divides by 50 rather than 49, giving the population variance.
                zAccSD[zCounter] = zAccSD[zCounter]/50.0f;
                // stop when three consecutive values are smaller than 0.01
                if(zCounter>4){
                    Log.d("Love","result"+zAccSD[zCounter]+"counter"+zCounter);
                    // First checked at the sixth window (zCounter 5), which ends at sample 300,
                    // about six seconds into collection.
                    if((zAccSD[zCounter-2]<0.01)&&(zAccSD[zCounter-1]<0.01)&&(zAccSD[zCounter]<0.01)){
                        shouldStopTest = true;
                    }
                }
                zCounter++;
            }
            // Both counters advance together, so realTimeIndex counts the sensor samples taken
            // since the last hand-off.
            index++;
            realTimeIndex++;
        }

        // Copies whatever MyBeaconRunnable last published; if no new scan has arrived, the same
        // reading is repeated in the next slot.
        if(indexForBeacon>beaconCount && beaconCount < DATA_SIZE) {
            firstBeaconmRssi     [beaconCount] = (MyBeaconRunnable.firstBeaconmRssi);
            secondBeaconmRssi    [beaconCount] = (MyBeaconRunnable.secondBeaconmRssi);
            beaconSystemTime     [beaconCount] = (MyBeaconRunnable.currentTime);
            firstBeacTimeStamp   [beaconCount] = (MyBeaconRunnable.firstBeacTimeStamp);
            secondBeacTimeStamp  [beaconCount] = (MyBeaconRunnable.secondBeacTimeStamp);

            beaconCount++;
        }

        // Reached after 50 sensor samples, about one second. Because the reset happens at the end
        // of the same call, the writes at the top only ever use slots 0 to 49.
        if(realTimeIndex >= COLLECTING_FREQUENCY){
            //Add Features task
            SensorsData.copyArraysForFeature(realTimeIndex-1);
            // Both feature runnables receive the batch size, which is 50.
            featuresDataRunnable.startCalculatingFeature(realTimeIndex);
            featuresDataRunnableInverse.startCalculatingFeature(realTimeIndex);
            realTimeIndex = 0;
        }
    }

    /**
     * Finds the steadiest second of the 10-second gravity record and builds a matrix that rotates
     * its average gravity onto the +Y axis.
     */
    private void calibrating() {
        //Deviation of each 50-sample window
        double [] standardDeviation = new double [(CALIBRATION_TIME-1)*50];
        // The 450 overlapping windows start at 0 to 449, so the last one reads slot 449 + 49 =
        // 498, inside the 500 samples.
        for(int i=0; i<(CALIBRATION_TIME-1)*50; i++){
            float avgX = 0, avgY = 0, avgZ = 0;
            for(int j=0; j<50; j++){
                avgX = avgX + rotationVectorX[i+j];
                avgY = avgY + rotationVectorY[i+j];
                avgZ = avgZ + rotationVectorZ[i+j];
            }
            avgX = avgX/50;
            avgY = avgY/50;
            avgZ = avgZ/50;

            for (int j=0; j<50; j++) {
                // The square root of a square is the absolute value, so each step adds the
                // absolute deviation on all three axes.
                standardDeviation[i] = standardDeviation[i]  + Math.sqrt((rotationVectorX[i+j] - avgX)*(rotationVectorX[i+j] - avgX)) + Math.sqrt((rotationVectorY[i+j] - avgY)*(rotationVectorY[i+j] - avgY)) + Math.sqrt((rotationVectorZ[i+j] - avgZ)*(rotationVectorZ[i+j] - avgZ));
            }

            // Mean absolute deviation of the window; the smallest one marks the stillest stretch.
            standardDeviation[i] = standardDeviation[i]/50;
        }

        //Find minimum of standard deviation
        double min = standardDeviation[0];
        int minPos = 0;
        // The strict less-than keeps the earliest window when two are tied.
        for (int i=1; i<(CALIBRATION_TIME-1)*50; i++){
            if(standardDeviation[i]<min){
                minPos = i;
                min = standardDeviation[i];
            }
        }

        //Calculating average rotation vector
        float[] avgRotationVector = new float[3];
        // Averages the 50 samples of the chosen window into a single gravity vector.
        for (int i=minPos; i<minPos+50; i++){
            avgRotationVector[0] = avgRotationVector[0] + rotationVectorX[i];
            avgRotationVector[1] = avgRotationVector[1] + rotationVectorY[i];
            avgRotationVector[2] = avgRotationVector[2] + rotationVectorZ[i];
        }

        avgRotationVector[0] = avgRotationVector[0]/50;
        avgRotationVector[1] = avgRotationVector[1]/50;
        avgRotationVector[2] = avgRotationVector[2]/50;

        //Calculating Magnitude of phone rotation
        Double p = Math.sqrt(avgRotationVector[0]*avgRotationVector[0] + avgRotationVector[1]*avgRotationVector[1] + avgRotationVector[2]*avgRotationVector[2]);
        // Length of the gravity vector's component in the X-Z plane, used to normalise the
        // rotation axis.
        Double vL = Math.sqrt(avgRotationVector[2]*avgRotationVector[2] + avgRotationVector[0]*avgRotationVector[0]);
        Double[] normVL = new Double[3];
        // The axis (-gz, 0, gx) / vL is perpendicular to both gravity and the Y axis; normVL[1]
        // stays null and is never read.
        normVL[0] = -(avgRotationVector[2]/vL);
        normVL[2] = (avgRotationVector[0]/vL);
        // alpha is the angle between gravity and +Y.
        Double alpha = Math.acos(avgRotationVector[1]/p);
        // Quaternion (d0, d1, 0, d3) for a rotation by alpha about normVL; its Y part is zero, so
        // no d2 terms appear in the matrix below.
        Double d0 = Math.cos(alpha/2);
        Double d1 = Math.sin(alpha/2)*normVL[0];
        Double d3 = Math.sin(alpha/2)*normVL[2];

        // Example: a phone lying flat gives gravity (0, 0, 9.8), so vL = 9.8, the axis is (-1, 0,
        // 0), alpha = 90°, d0 ≈ 0.707, d1 ≈ -0.707 and d3 = 0. The rows become (1, 0, 0), (0, 0,
        // 1) and (0, -1, 0), which map gravity to (0, 9.8, 0).
        rotationMatrix[0] = (float)(1 - 2*d3*d3);
        rotationMatrix[1] = (float)(2*(-d0*d3));
        rotationMatrix[2] = (float)(2*d1*d3);
        rotationMatrix[3] = (float)(2*(d0*d3));
        rotationMatrix[4] = (float)(1 - 2*(d1*d1 + d3*d3));
        rotationMatrix[5] = (float)(2*(-d0*d1));
        rotationMatrix[6] = (float)(2*d1*d3);
        rotationMatrix[7] = (float)(2*d0*d1);
        rotationMatrix[8] = (float)(1 - 2*d1*d1);
    }

    /**
     * Scratch buffers for the rotation-vector branch of the listener, reused on every event.
     */
    private float[] inRotationMatrix = new float[9];
    private float[] outRotationMatrix = new float[9];
    private float[] orientationVals = new float[3];

    float fc = 0.5f; //Cut-off frequency
    float beacFramesPerSec = 20f; //Number of frames per second
    double w=Math.tan(fc / beacFramesPerSec *3.14159) / 0.802;
    double k1=(Math.sqrt(2)*w);
    double k2=(Math.pow(w, 2));
    float a0 = (float) (k2/(1+k1+k2));
    float a1 = 2*a0;
    float a2 = a0;
    double k3 = a1/k2;
    float b1 = (float) (-2*a0+k3);
    float b2 = (float) (1-(2*a0)-k3);

    float [] firstFiltFirstBeac = new float[DATA_SIZE];
    float [] firstFiltSecondBeac = new float[DATA_SIZE];
    float [] filtFirstBeac  = new float [DATA_SIZE];
    float [] filtSecondBeac  = new float [DATA_SIZE];

    /* Refresh Data  */
    private void refreshData() {
        // index and beaconCount are also zeroed by startCollectingData right after this call.
        index = 0;
        beaconCount = 0;

        // Holds the identity until calibrating() runs, so the projection leaves vectors unchanged.
        rotationMatrix = new float[]{1,0,0,0,1,0,0,0,1};
        // Clears the shared SensorsData, FeaturesData and ResultData stores before a new run.
        SensorsData.initializeCurrentValue();
        SensorsData.renewArray();
        FeaturesData.renewArray();
        ResultData.refreshData();
    }

}
