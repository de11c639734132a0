/*
 * Parses two kinds of text file into shared static state. loadRawDataFunction reads a header, then
 * one row per sample into parallel arrays indexed by row; the getters return these arrays, not
 * copies. loadResultDataFunction finds marker lines in a summary file and writes what follows into
 * ResultData's static fields and TimeRunnable. Each load overwrites earlier values. Only the first
 * rawCount entries of the sample arrays come from the latest raw file; later slots keep what an
 * earlier load left.
 */
package irrd.walktimer.Functions;

import irrd.walktimer.Data.ResultData;
import irrd.walktimer.Threads.TimeRunnable;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class LoadDataFunction {

    /**
     * Capacity of the per-sample arrays. A raw file with more data rows than this throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int DATA_SIZE = 20000;
    public static float walkwayLength;
    /**
     * Number of data rows read by the last raw load; readers should stop at this index.
     */
    private static int rawCount;
    public static float distance;
    public static int beaconCount;

    private static float[] systemTime = new float[DATA_SIZE];
    private static float[] accelerometerX = new float[DATA_SIZE];
    private static float[] accelerometerY = new float[DATA_SIZE];
    private static float[] accelerometerZ = new float[DATA_SIZE];
    private static float[] azimuthArray = new float[DATA_SIZE];
    private static float[] pitchArray = new float[DATA_SIZE];
    private static float[] rollArray = new float[DATA_SIZE];
    private static float[] xgyro = new float[DATA_SIZE];
    private static float[] ygyro = new float[DATA_SIZE];
    private static float[] zgyro = new float[DATA_SIZE];
    private static float[] xlinaccel = new float[DATA_SIZE];
    private static float[] ylinaccel = new float[DATA_SIZE];
    private static float[] zlinaccel = new float[DATA_SIZE];
    /**
     * These starting sizes are replaced by arrays of beaconCount length on each raw load.
     */
    private static int[] firstBeaconmRssi = new int[DATA_SIZE];
    private static int[] secondBeaconmRssi = new int[DATA_SIZE];
    private static float[] beaconSystemTime = new float[DATA_SIZE];
    private static long[] firstBeacTimeStamp = new long[DATA_SIZE];
    private static long[] secondBeacTimeStamp = new long[DATA_SIZE];


    public static void loadRawDataFunction(String path) throws IOException {
        FileReader fr = new FileReader(path);
        BufferedReader br = new BufferedReader(fr);

        // Header: walkway length, beacon count, then a line that is skipped
        String[] s = br.readLine().split("=");
        // Commas are stripped so a value written as "1,000" parses as 1000.
        s[1] = s[1].replace(",", "");
        walkwayLength = Float.parseFloat(s[1]);

        String[] b = br.readLine().split("=");
        beaconCount = Integer.parseInt(b[1]);
        br.readLine();

        // Fresh arrays of exactly beaconCount slots on each load; the i < beaconCount guard below
        // keeps writes inside them.
        firstBeaconmRssi = new int[beaconCount];
        secondBeaconmRssi = new int[beaconCount];
        firstBeacTimeStamp = new long[beaconCount];
        secondBeacTimeStamp = new long[beaconCount];

        String temp;
        int i = 0;
        while ((temp = br.readLine()) != null) {
            // Spaces are removed before splitting, so "1, 2" gives "1" and "2". Every row needs at
            // least 13 fields, and 18 within the first beaconCount rows, or indexing throws.
            String[] t = temp.replace(" ","").split(",");

            // The first column is divided by 1000; for example, 1500 becomes 1.5.
            systemTime[i] = (float) (Float.parseFloat(t[0])/1000.0);
            accelerometerX[i] = Float.parseFloat(t[1]);
            accelerometerY[i] = Float.parseFloat(t[2]);
            accelerometerZ[i] = Float.parseFloat(t[3]);
            azimuthArray[i] = Float.parseFloat(t[4]);
            pitchArray[i] = Float.parseFloat(t[5]);
            rollArray[i] = Float.parseFloat(t[6]);
            xgyro[i] = Float.parseFloat(t[7]);
            ygyro[i] = Float.parseFloat(t[8]);
            zgyro[i] = Float.parseFloat(t[9]);
            xlinaccel[i] = Float.parseFloat(t[10]);
            ylinaccel[i] = Float.parseFloat(t[11]);
            zlinaccel[i] = Float.parseFloat(t[12]);
            // Beacon columns are only present in the first beaconCount rows
            if(i < beaconCount) {
                firstBeaconmRssi[i] = Integer.parseInt(t[13]);
                secondBeaconmRssi[i] = Integer.parseInt(t[14]);
                beaconSystemTime[i] = Float.parseFloat(t[15]);
                firstBeacTimeStamp[i] = Long.parseLong(t[16]);
                secondBeacTimeStamp[i] = Long.parseLong(t[17]);
            }

            i++;
        }
        rawCount = i;
        br.close();
    }

    public static void loadResultDataFunction(String path) throws IOException{
        FileReader fr = new FileReader(path);
        BufferedReader br = new BufferedReader(fr);

        String temp = "";

        while(!((temp = br.readLine()).contains("Total Distance (m) = ")));
        // The loop above skips lines until the marker appears. If the marker is never found,
        // readLine returns null and contains throws NullPointerException. Text after the first
        // comma is dropped.
        String[] t = temp.split(",");
        distance = Float.parseFloat(t[0].replace("Total Distance (m) = ", ""));
        // Rounds half up by truncating after adding 0.5: 12.6 becomes 13.1, then 13; 12.4 becomes
        // 12.9, then 12.
        ResultData.totalDistance = distance == 0 ? 0 : (int) (distance + 0.5);

        while(!((temp = br.readLine()).contains("Total time (s) = ")));
        t = temp.split(",");
        // The total time goes to TimeRunnable and is not kept in this class.
        TimeRunnable.setTimeLap2(Float.parseFloat(t[0].replace("Total time (s) = ", "")));

        while (!(temp = br.readLine()).contains("Number of steps"));
        // The summary values come from the line right after the "Number of steps" header. Column
        // order: steps, speed, step length, cadence, max AP, max ML, left average, right average,
        // left SD, right SD, then AP average and SD, tilt, rotation, obliquity and asymmetry. At
        // least 19 fields are required.
        t = br.readLine().split(",");
        int i = 0;

        // Only slot 0 is filled, and count is set to 1 to match. The speed also seeds
        // speedAvgMaxMin[0].
        ResultData.steps[i] = Integer.parseInt(t[0]);
        ResultData.speed[i] = Float.parseFloat(t[1]);
        ResultData.speedAvgMaxMin[0] = ResultData.speed[i];
        ResultData.stepLength[i] = Float.parseFloat(t[2]);
        ResultData.cadence[i] = Float.parseFloat(t[3]);
        ResultData.maxML[i] = Float.parseFloat(t[5]);
        ResultData.leftAvg[i] = Float.parseFloat(t[6]);
        ResultData.leftSd[i] = Float.parseFloat(t[8]);
        ResultData.rightAvg[i] = Float.parseFloat(t[7]);
        ResultData.rightSd[i] = Float.parseFloat(t[9]);
        ResultData.maxAP[i] = Float.parseFloat(t[4]);
        ResultData.apAvg[i] = Float.parseFloat(t[10]);
        ResultData.apSd[i] = Float.parseFloat(t[11]);
        ResultData.avgTilt[i] = Float.parseFloat(t[12]);
        ResultData.sdTilt[i] = Float.parseFloat(t[13]);
        ResultData.avgRotation[i] = Float.parseFloat(t[14]);
        ResultData.sdRotation[i] = Float.parseFloat(t[15]);
        ResultData.avgObliquity[i] = Float.parseFloat(t[16]);
        ResultData.sdObliquity[i] = Float.parseFloat(t[17]);
        ResultData.avgAsymmetry[i] = Float.parseFloat(t[18]);
        i++;
        ResultData.count = 1;

        while(!(br.readLine().equals("Cadence for each step (steps/min)")));
        t = br.readLine().split(",");
        // This counts the row-name field too, so it is one more than the number of values stored.
        ResultData.cadenceCount = t.length;
        // A blank line splits to a single empty field. In that case the Y values are left as they
        // were from any earlier load.
        if (!t[0].equals("")){
            // Field 0 is the row name, so slot a is read from field a+1. For example, 5 fields
            // fill slots 0 to 3 from fields 1 to 4.
            for (int a = 0 ; a < t.length - 1; a++){
                ResultData.timeCadenceY[a] = (Float.parseFloat(t[a+1]));
            }
        }
        // The following line fills timeCadenceX with the same layout. cadenceCount comes only from
        // the Y line, so the two are assumed to have the same length.
        t = br.readLine().split(",");
        if (!t[0].equals("")){
            for (int a = 0; a < t.length - 1; a++){
                ResultData.timeCadenceX[a] = (Float.parseFloat(t[a+1]));
            }
        }
        br.close();
    }

    public static float getWalkWayLength(){
        return walkwayLength;
    }

    public static int getRawCount() { return rawCount; }

    public static float[] getSystemTime() {
        return systemTime;
    }

    public static float[] getAccelerometerX() {
        return accelerometerX;
    }

    public static float[] getAccelerometerY() {
        return accelerometerY;
    }

    public static float[] getAccelerometerZ() {
        return accelerometerZ;
    }

    public static float[] getAzimuthArray() {
        return azimuthArray;
    }

    public static float[] getPitchArray() {
        return pitchArray;
    }

    public static float[] getRollArray() {
        return rollArray;
    }

    public static float[] getXgyro() { return xgyro; }

    public static float[] getYgyro() { return ygyro; }

    public static float[] getZgyro() { return zgyro; }

    public static float[] getXlinaccel() { return xlinaccel; }

    public static float[] getYlinaccel() { return ylinaccel;}

    public static float[] getZlinaccel() { return zlinaccel; }

    public static int[] getFirstBeaconmRssi() { return firstBeaconmRssi; }

    public static int[] getSecondBeaconmRssi() { return secondBeaconmRssi; }

    public static long[] getFirstBeacTimeStamp() { return firstBeacTimeStamp; }

    public static long[] getSecondBeacTimeStamp() { return secondBeacTimeStamp; }

    public static float[] getBeaconSystemTime(){ return beaconSystemTime; }
}
