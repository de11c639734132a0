package irrd.walktimer.Functions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import irrd.walktimer.Activities.ResultActivity;
import irrd.walktimer.Data.ResultData;
import irrd.walktimer.R;
import irrd.walktimer.Threads.TimeRunnable;

import java.io.IOException;
import java.text.DecimalFormat;

/**
 * Runs a walk analysis off the UI thread. It either processes freshly recorded sensor arrays or
 * reloads a saved file, then writes the time and average speed into the activity's indicator view.
 */
public class MainFunctionTask extends AsyncTask {

    private Activity mActivity;
    private TextView indicator;
    private TextView fileNameTextView;
    private boolean loaded;
    private int distance;
    private SaveRawDataFunction saveRawDataFunction;
    private StepsWalkFunction stepsWalkFunction;
    private ProgressDialog progressDialog;
    private ProgressDialog dialog;

    /**
     * The activity's layout must contain the indicator and fileName views, because onPostExecute
     * writes to both without null checks.
     */
    public MainFunctionTask(Activity activity) {
        mActivity = activity;
        // start Setting a Raw Data Function Object
        saveRawDataFunction = new SaveRawDataFunction(activity);
        // start Setting a Steps Walkway Calculation Function Object
        stepsWalkFunction = new StepsWalkFunction(activity);
        // set the Indicator Time Log
        indicator = activity.findViewById(R.id.indicator);
        // set the File Path/Name
        fileNameTextView = activity.findViewById(R.id.fileName);

        loaded = false;
        distance = 0;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The spinner is created on the UI thread before the background work starts, and
        // onPostExecute always dismisses it.
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Processing...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgress(0);
        progressDialog.show();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        String indicator = null;
        try {
            // A wrong cast in the 22-argument list throws here, and the task returns "Error".
            if (params[0] != null && params[0] instanceof Integer) {
                //Check if this is walk test happen or not
                //If true call by WalkTestFunc
                indicator = walkTestFunction((Integer) params[0],
                        (String[]) params[1],
                        (float[]) params[2],
                        (float[]) params[3],
                        (float[]) params[4],
                        (float[]) params[5],
                        (float[]) params[6],
                        (float[]) params[7],
                        (float[]) params[8],
                        (float[]) params[9],
                        (float[]) params[10],
                        (float[]) params[11],
                        (float[]) params[12],
                        (float[]) params[13],
                        (float[]) params[14],
                        (int[]) params[15],
                        (int[]) params[16],
                        (float[]) params[17],
                        (Integer) params[18],
                        (long[]) params[19],
                        (long[]) params[20],
                        (Float) params[21]);
            } else if (params[0] != null && params[0] instanceof String) {
                //Else use load option
                loaded = true;
                // loaded is set before the read; ResultActivity is opened only when loading does
                // not return "Error".
                indicator = readDataFunction((String) params[0]);
            } else {
                indicator = null;
            }
        } catch (Exception e) {
            indicator = "Error";
        }

        // null means the walk had too few samples. onPostExecute then takes its last branch.
        return indicator;
    }

    @Override
    protected void onPostExecute(Object objResult) {
        progressDialog.dismiss();
        // "Error" is the marker returned when reading or processing fails. Any other string is a
        // file path to show.
        if (objResult != null && objResult instanceof String && !objResult.equals("Error")) {
            fileNameTextView.setText("Walk File Path: " + objResult);
            indicator.setTextSize(TypedValue.COMPLEX_UNIT_PT, 20);
            DecimalFormat df = new DecimalFormat("#.##");
            // The speed comes from ResultData.speedAvgMaxMin[0], so ResultData.initialize must
            // already have run in the background step.
            indicator.setText(String.format("%.1f", TimeRunnable.getTimeLap2()) + " s" + "    " + df.format(ResultData.speedAvgMaxMin[0]) + "m/s");
        } else if (objResult != null && objResult instanceof String && objResult.equals("Error")) {
            Toast.makeText(mActivity, "Error Occurred!", Toast.LENGTH_LONG).show();
            indicator.setTextSize(TypedValue.COMPLEX_UNIT_PT, 20);
            indicator.setText("00:00    0m/s");
        } else {
            // A null result still shows the current timer lap and stored speed rather than zeros.
            indicator.setTextSize(TypedValue.COMPLEX_UNIT_PT, 20);
            DecimalFormat df = new DecimalFormat("#.##");
            indicator.setText(String.format("%.1f", TimeRunnable.getTimeLap2()) + " s" + "    " + df.format(ResultData.speedAvgMaxMin[0]) + "m/s");
        }
        // Only the file-load path opens the results screen. A live walk test stays on the current
        // activity.
        if (loaded && !"Error".equals(objResult)) {
            Intent intent = new Intent(mActivity, ResultActivity.class);
            // Start a new activity
            mActivity.startActivity(intent);
        }
    }


    /**
     * The arrays are positional and must each hold at least rawCount entries, because the copy
     * loop below indexes up to rawCount - 1. Returns the processed-data file name, null when
     * rawCount is 1 or less, or "Error" when a step throws.
     */
    private String walkTestFunction(int rawCount,
                                    String[] systemTimestamp,
                                    float[] systemTime,
                                    float[] Xaccelerometer,
                                    float[] Yaccelerometer,
                                    float[] Zaccelerometer,
                                    float[] azimuthArray,
                                    float[] pitchArray,
                                    float[] rollArray,
                                    float[] xGyro,
                                    float[] yGyro,
                                    float[] zGyro,
                                    float[] xLinAccel,
                                    float[] yLinAccel,
                                    float[] zLinAccel,
                                    int[] firstBeaconmRssi,
                                    int[] secondBeaconmRssi,
                                    float[] beaconSystemTime,
                                    int beaconCount,
                                    long[] firstBeacTimeStamp,
                                    long[] secondBeacTimeStamp,
                                    float walkwayLength) {
        String output = null;
        try {
            //--------------------------------------
            //validate the data on the z direction
            float totalZAccel = 0;
            // An empty Zaccelerometer gives 0 / 0 = NaN. NaN <= 0 is false, so no flip happens.
            for (int i = 0; i < Zaccelerometer.length; i++) {
                totalZAccel += Zaccelerometer[i];
            }
            // A mean Z at or below zero is treated as the device being held upside down. The X and
            // Z channels are negated in place, and the Y channels are left as they are. The flip
            // changes the caller's arrays and happens before saving, so the raw file holds the
            // flipped values.
            if (totalZAccel / Zaccelerometer.length <= 0) {
                for (int i = 0; i < Zaccelerometer.length; i++) {
                    Zaccelerometer[i] = -1 * Zaccelerometer[i];
                    Xaccelerometer[i] = -1 * Xaccelerometer[i];
                    xLinAccel[i] = -1 * xLinAccel[i];
                    zLinAccel[i] = -1 * zLinAccel[i];
                    pitchArray[i] = -1 * pitchArray[i];
                    rollArray[i] = -1 * rollArray[i];
                    xGyro[i] = -1 * xGyro[i];
                    zGyro[i] = -1 * zGyro[i];
                }
            }

            //--------------------------------------
            //save data to a file
            saveRawDataFunction.saveRawData(rawCount, systemTime, Xaccelerometer, Yaccelerometer, Zaccelerometer,
                    azimuthArray, pitchArray, rollArray, xGyro, yGyro, zGyro, xLinAccel, yLinAccel, zLinAccel,
                    firstBeaconmRssi, secondBeaconmRssi, beaconSystemTime, beaconCount,
                    firstBeacTimeStamp, secondBeacTimeStamp, walkwayLength);

            if (rawCount > 1) {

                //--------------------------------------
                //cull the data that is at the start and end where movement was not stable
                stepsWalkFunction.filterBeaconData(firstBeaconmRssi, secondBeaconmRssi, beaconSystemTime, beaconCount,
                        firstBeacTimeStamp, secondBeacTimeStamp);

                float startWalkTS = stepsWalkFunction.getStartPoint();
                float endWalkTS = stepsWalkFunction.getEndPoint();

                // The start and end points are in milliseconds and systemTime is in seconds, so
                // both are divided by 1000. For example, 4500 becomes 4.5.
                startWalkTS = startWalkTS / 1000;
                endWalkTS = endWalkTS / 1000;

                int startWalkIndex = 0;
                // If no sample comes after the end time, the last index is used. If none comes
                // after the start time, index 0 is used.
                int endWalkIndex = rawCount - 1;
                //start walk
                for (int i = 0; i < rawCount; i++) {
                    // The strict < selects the first sample after the timestamp. A sample exactly
                    // at the timestamp is skipped.
                    if (startWalkTS < systemTime[i]) {
                        startWalkIndex = i;
                        break;
                    }
                }
                //end walk
                for (int i = 0; i < rawCount; i++) {
                    if (endWalkTS < systemTime[i]) {
                        endWalkIndex = i;
                        break;
                    }
                }
                //deal with bad data where the start and end are inverted
                if (startWalkIndex > endWalkIndex) {
                    int tem = startWalkIndex;
                    startWalkIndex = endWalkIndex;
                    endWalkIndex = tem;
                }
                //------------------------------------------
                //copy just the variables that we are concerned with
                int beaRawCount = rawCount;
                float[] beaSystemTime = new float[beaRawCount];
                float[] beaXlinAccel = new float[beaRawCount];
                float[] beaYlinAccel = new float[beaRawCount];
                float[] beaZlinAccel = new float[beaRawCount];
                //each value from the gyroscope
                float[] beaAzimuthArray = new float[beaRawCount];
                float[] beaPitchArray = new float[beaRawCount];
                float[] beaRollArray = new float[beaRawCount];
                //angular velocity from gyroscope
                float[] beaXaGyro = new float[beaRawCount];
                float[] beaYaGyro = new float[beaRawCount];
                float[] beaZaGyro = new float[beaRawCount];

                // This loop reads rawCount entries, so a shorter input array throws and the whole
                // walk returns null.
                for (int i = 0; i < rawCount; i++) {
                    beaSystemTime[i] = systemTime[i];
                    beaXlinAccel[i] = xLinAccel[i];
                    beaYlinAccel[i] = yLinAccel[i];
                    beaZlinAccel[i] = zLinAccel[i];

                    beaAzimuthArray[i] = azimuthArray[i];
                    beaPitchArray[i] = pitchArray[i];
                    beaRollArray[i] = rollArray[i];

                    beaXaGyro[i] = xGyro[i];
                    beaYaGyro[i] = yGyro[i];
                    beaZaGyro[i] = zGyro[i];
                }

                //--------------------------------------
                //filter the data
                stepsWalkFunction.filterData(beaRawCount, beaXlinAccel, beaYlinAccel, beaZlinAccel);
                //--------------------------------------
                //remove data where there is obviously no movement
                stepsWalkFunction.dataPrep(beaRawCount, beaAzimuthArray, beaPitchArray, beaRollArray,
                        beaXaGyro, beaYaGyro, beaZaGyro);

                //check that the this is a good walkway set for the stat collection script
                stepsWalkFunction.identifyTurnWalkway(beaRawCount);

                //--------------------------------------
                //get a count of how many steps were detected walking
                stepsWalkFunction.calcSteps(beaRawCount, beaSystemTime, beaZlinAccel,
                        walkwayLength, startWalkIndex, endWalkIndex,
                        (endWalkTS - startWalkTS));

                //--------------------------------------
                //get an array showing if the right or left foot walked at the walkway
                stepsWalkFunction.leftRightSteps(beaXlinAccel, beaSystemTime);

                //--------------------------------------
                //get the step length for each step
                stepsWalkFunction.calcStrideParams(beaSystemTime, beaXlinAccel, beaYlinAccel, beaZlinAccel,
                        beaAzimuthArray, beaPitchArray, beaRollArray, startWalkIndex, endWalkIndex);

                //--------------------------------------
                //calculate the timing from one footstep to the next
                stepsWalkFunction.strideStepTiming();

                //calculate stats SD, SE, C.o.V for various features found from accelerometer
                stepsWalkFunction.calcStats(beaXlinAccel, beaZlinAccel);

                //fill in separate stats distance of each stride and its total
                stepsWalkFunction.calcDistance(beaRawCount, beaSystemTime, walkwayLength);

                // save a file of the processed data
                output = stepsWalkFunction.saveFunctionData();
            }
            // ResultData is initialized whether or not the calculations ran, so onPostExecute
            // always has values to read.
            ResultData.initialize();
            //assign the total distance
            distance = stepsWalkFunction.getTotalDistance();
            // A negative total distance is clamped to 0 before it is stored.
            if (distance < 0) {
                distance = 0;
            }
        } catch (Exception e) {
            output = "Error";
        }

        return output;
    }

    /**
     * Returns the given path on success, or "Error" when the file cannot be read or processed. A
     * path containing "/RAWDATA/" is reprocessed from raw sensor data. Any other path is loaded as
     * an already computed result.
     */
    private String readDataFunction(String readFile) {

        if (readFile.contains("/RAWDATA/")) {//is the data a raw walk test file or a calculated result file
            // Raw data files contain this in the file path
            // load data from file
            try {
                // LoadDataFunction holds the loaded data in static state, which the getters below
                // read.
                LoadDataFunction.loadRawDataFunction(readFile);
            } catch (IOException e) {
                return "Error";
            }

            //--------------------------------------
            //recall the rest of the calculations for this walk test
            if (LoadDataFunction.getRawCount() > 1) {

                //--------------------------------------
                //cull the data that is at the start and end where movement was not stable
                try {
                    // A beacon failure is only logged. The walk bounds then come from whatever
                    // start and end points stepsWalkFunction already holds.
                    stepsWalkFunction.filterBeaconData(LoadDataFunction.getFirstBeaconmRssi(), LoadDataFunction.getSecondBeaconmRssi(),
                            LoadDataFunction.getBeaconSystemTime(), LoadDataFunction.beaconCount,
                            LoadDataFunction.getFirstBeacTimeStamp(), LoadDataFunction.getSecondBeacTimeStamp());
                } catch (Exception e) {
                    Log.e("mytag", "mymessage", e);
                }
                float startWalkTS = stepsWalkFunction.getStartPoint();
                float endWalkTS = stepsWalkFunction.getEndPoint();

                startWalkTS = startWalkTS / 1000;
                endWalkTS = endWalkTS / 1000;

                int startWalkIndex = 0;
                int endWalkIndex = LoadDataFunction.getRawCount() - 1;

                //start walk
                for (int i = 0; i < LoadDataFunction.getRawCount(); i++) {
                    // Loaded files can end with zero timestamps as padding. A zero after index 0
                    // marks the end of the real samples.
                    if (startWalkTS < LoadDataFunction.getSystemTime()[i]) {
                        startWalkIndex = i;
                        break;
                    } else if (LoadDataFunction.getSystemTime()[i] == 0 && i != 0) {
                        //this prevents using the 0 seconds as the start time
                        startWalkIndex = 0;
                        break;
                    }
                }
                //end walk
                for (int i = 0; i < LoadDataFunction.getRawCount(); i++) {
                    // When padding is reached before the end time, the last real sample (i - 1)
                    // becomes the end index.
                    if (endWalkTS < LoadDataFunction.getSystemTime()[i]) {
                        endWalkIndex = i;
                        break;
                    } else if (LoadDataFunction.getSystemTime()[i] == 0 && i != 0) {
                        //this prevents using the trailing system time 0s when the walk ends
                        endWalkIndex = i - 1;
                        break;
                    }
                }
                //deal with bad data where the start and end are inverted
                if (startWalkIndex > endWalkIndex) {
                    int tem = startWalkIndex;
                    startWalkIndex = endWalkIndex;
                    endWalkIndex = tem;
                }

                //------------------------------------------
                //copy just the variables that we are concerned with
                int beaRawCount = LoadDataFunction.getRawCount();
                float[] beaSystemTime = new float[beaRawCount];
                float[] beaXlinAccel = new float[beaRawCount];
                float[] beaYlinAccel = new float[beaRawCount];
                float[] beaZlinAccel = new float[beaRawCount];
                //each value from the gyroscope
                float[] beaAzimuthArray = new float[beaRawCount];
                float[] beaPitchArray = new float[beaRawCount];
                float[] beaRollArray = new float[beaRawCount];
                //angular velocity from gyroscope
                float[] beaXaGyro = new float[beaRawCount];
                float[] beaYaGyro = new float[beaRawCount];
                float[] beaZaGyro = new float[beaRawCount];

                for (int i = 0; i < LoadDataFunction.getRawCount(); i++) {
                    beaSystemTime[i] = LoadDataFunction.getSystemTime()[i];
                    beaXlinAccel[i] = LoadDataFunction.getXlinaccel()[i];
                    beaYlinAccel[i] = LoadDataFunction.getYlinaccel()[i];
                    beaZlinAccel[i] = LoadDataFunction.getZlinaccel()[i];

                    beaAzimuthArray[i] = LoadDataFunction.getAzimuthArray()[i];
                    beaPitchArray[i] = LoadDataFunction.getPitchArray()[i];
                    beaRollArray[i] = LoadDataFunction.getRollArray()[i];

                    beaXaGyro[i] = LoadDataFunction.getXgyro()[i];
                    beaYaGyro[i] = LoadDataFunction.getYgyro()[i];
                    beaZaGyro[i] = LoadDataFunction.getZgyro()[i];
                }

                // A failure in any step is logged, the rest of the sequence is skipped and the load
                // returns "Error".
                try {
                    //--------------------------------------
                    //filter the data
                    stepsWalkFunction.filterData(beaRawCount, beaXlinAccel, beaYlinAccel, beaZlinAccel);

                    //--------------------------------------
                    //remove data where there is obviously no movement
                    stepsWalkFunction.dataPrep(beaRawCount, beaAzimuthArray, beaPitchArray, beaRollArray,
                            beaXaGyro, beaYaGyro, beaZaGyro);

                    //check that the this is a good walkway set for the stat collection script
                    stepsWalkFunction.identifyTurnWalkway(beaRawCount);

                    //--------------------------------------
                    //get a count of how many steps were detected walking
                    stepsWalkFunction.calcSteps(beaRawCount, beaSystemTime, beaZlinAccel,
                            LoadDataFunction.getWalkWayLength(), startWalkIndex, endWalkIndex,
                            (endWalkTS - startWalkTS));

                    //--------------------------------------
                    //get an array showing if the right or left foot walked at the walkway
                    stepsWalkFunction.leftRightSteps(beaXlinAccel, beaSystemTime);

                    //--------------------------------------
                    //get the step length for each step
                    stepsWalkFunction.calcStrideParams(beaSystemTime, beaXlinAccel, beaYlinAccel, beaZlinAccel,
                            beaAzimuthArray, beaPitchArray, beaRollArray, startWalkIndex, endWalkIndex);

                    //--------------------------------------
                    //calculate the timing from one footstep to the next
                    stepsWalkFunction.strideStepTiming();

                    //calculate stats SD, SE, C.o.V for various features found from accelerometer
                    stepsWalkFunction.calcStats(beaXlinAccel, beaZlinAccel);

                    //fill in separate stats distance of each stride and its total
                    stepsWalkFunction.calcDistance(beaRawCount, beaSystemTime, LoadDataFunction.getWalkWayLength());
                } catch (Exception e) {
                    Log.e("Love", "mymessage", e);
                    return "Error";
                }
            }
            // ResultData is initialized from what the steps above computed.
            ResultData.initialize();
            //assign the total distance
            distance = stepsWalkFunction.getTotalDistance();
            if (distance < 0) {
                distance = 0;
            }
        } else {
            // Result files

            // load data from file
            try {
                // A result file already holds the computed values, so none of the step
                // calculations run for it.
                LoadDataFunction.loadResultDataFunction(readFile);
            } catch (IOException e) {
                return "Error";
            }
            ResultData.initialize();
            //assign the total distance
            distance = ResultData.totalDistance;
            // The distance stored in the result file is clamped to 0 when it is negative.
            if (distance < 0) {
                distance = 0;
            }
        }
        return readFile;
    }
}
