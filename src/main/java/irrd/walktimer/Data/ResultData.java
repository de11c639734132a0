package irrd.walktimer.Data;

/**
 * Static per-walkway results; each array index is one walkway and count says how many are in use.
 */
public class ResultData {

    private final static int WALKWAYNUM = 60; // Modify if TUG needs
    private final static int MAXTOTALSTEPS = 5000;

    /**
     * Starts equal to the array length, so the summaries cover every slot until count is lowered.
     */
    public static int count = WALKWAYNUM;
    public static int totalDistance;    //total distance traveled

    public static int cadenceCount;
    public static float[] timeCadenceX = new float[MAXTOTALSTEPS];
    public static float[] timeCadenceY = new float[MAXTOTALSTEPS];
    public static float[] walkwayEndTime = new float[WALKWAYNUM];

    //Each array index represents a walkway.

    //SPEED AND CADENCE
    public static int[] steps = new int[WALKWAYNUM];            //Steps counted by the accelerometer
    public static float[] speed = new float[WALKWAYNUM];        //Speed calculated by GPS distance and time traveled
    public static float[] stepLength = new float[WALKWAYNUM];   //StepLength = speed over total steps
    public static float[] cadence = new float[WALKWAYNUM];      //Cadence = speed over total steps

    /**
     * Summary arrays hold average, maximum and minimum in that order at indexes 0, 1 and 2.
     */
    public static float[] stepsAvgMaxMin = new float[3];
    public static float[] speedAvgMaxMin = new float[3];
    public static float[] stepLengthAvgMaxMin = new float[3];
    public static float[] cadenceAvgMaxMin = new float[3];
    /**
     * Holds maximum at index 0 and minimum at index 1, with no average.
     */
    public static float[] maxMinCadence = new float[2];

    //WALKING LINE
    public static float[] maxML = new float[WALKWAYNUM];        //Maximum medio-lateral acceleration
    public static float[] leftAvg = new float[WALKWAYNUM];      //The Swing Phase average duration on the left foot
    public static float[] leftSd = new float[WALKWAYNUM];
    public static float[] rightAvg = new float[WALKWAYNUM];
    public static float[] rightSd = new float[WALKWAYNUM];

    //APPLIED ANALYSIS OF PERCEIVED TO SYMMETRY TO THE WALKING LINE
    public static float[] maxAP = new float[WALKWAYNUM];      //Maximum anterior-posterior acceleration
    public static float[] apAvg = new float[WALKWAYNUM];
    public static float[] apSd = new float[WALKWAYNUM];

    public static float[] maxMLAvgMaxMin = new float[3];
    public static float[] leftAvgAvgMaxMin = new float[3];
    public static float[] rightAvgAvgMaxMin = new float[3];
    public static float[] maxAPAvgMaxMin = new float[3];
    public static float[] apAvgAvgMaxMin = new float[3];

    //  IST PHASE - TILT/ROTATION/OBLIQUITY TESTS FOR POSSIBLE ASYMMETRY
    public static float[] avgTilt = new float[WALKWAYNUM];          // in degree
    public static float[] sdTilt = new float[WALKWAYNUM];           //standard deviation
    public static float[] avgRotation = new float[WALKWAYNUM];      // in degree
    public static float[] sdRotation = new float[WALKWAYNUM];       //standard deviation
    public static float[] avgObliquity = new float[WALKWAYNUM];     // vertical displacement
    public static float[] sdObliquity = new float[WALKWAYNUM];      //standard deviation
    public static float[] avgAsymmetry = new float[WALKWAYNUM];     //percent asymmetry1

    public static float[] avgTiltAvgMaxMin = new float[3];
    public static float[] avgRotationAvgMaxMin = new float[3];
    public static float[] avgObliquityAvgMaxMin = new float[3];
    public static float[] avgAsymmetryAvgMaxMin = new float[3];

    // Beacon Results
    public static int[] firstBeaconmRssi = new int[20000];
    public static int[] secondBeaconmRssi = new int[20000];
    public static float[] filtFirstBeaconmRssi = new float[20000];
    public static float[] filtSecondBeaconmRssi = new float[20000];
    public static float[] beaconSystemTime = new float[20000];
    public static int beaconCount = 0;


    /**
     * Recomputes every summary from the current per-walkway arrays and count; call after those
     * arrays are filled.
     */
    public static void initialize() {
       stepsAvgMaxMin = getAvgMaxMinSteps(steps);

       speedAvgMaxMin = getAvgMaxMin(speed);
       stepLengthAvgMaxMin = getAvgMaxMin(stepLength);
       cadenceAvgMaxMin = getAvgMaxMin(cadence);

       maxMLAvgMaxMin = getAvgMaxMinTable(maxML);
       leftAvgAvgMaxMin = getAvgMaxMinTable(leftAvg);
       rightAvgAvgMaxMin = getAvgMaxMinTable(rightAvg);

       maxAPAvgMaxMin = getAvgMaxMinTable(maxAP);
       apAvgAvgMaxMin = getAvgMaxMinTable(apAvg);

       avgTiltAvgMaxMin = getAvgMaxMinTable(avgTilt);
       avgRotationAvgMaxMin = getAvgMaxMinTable(avgRotation);
       avgObliquityAvgMaxMin = getAvgMaxMinTable(avgObliquity);
       avgAsymmetryAvgMaxMin = getAvgMaxMinTable(avgAsymmetry);

       // Uses only the first cadenceCount entries of timeCadenceY.
       maxMinCadence = getAvgMaxMin(cadenceCount, timeCadenceY);
    }


    /**
     * Calculating the maximum/minimum/average value
     * Note that this is used only for "Steps" which uses 'int'.
     */
    private static float[] getAvgMaxMinSteps(int[] input) {

        float[] avgMaxMin = new float[3];
        // Seeds sum, max and min from slot 0, so the loop starts at 1; this one scans the whole
        // array, not just count.
        avgMaxMin[0] = avgMaxMin[1] = avgMaxMin[2] = input[0];

        for (int i = 1; i < input.length; i++) {

            avgMaxMin[0] += input[i];

            if (avgMaxMin[1] < input[i])
                avgMaxMin[1] = input[i];

            if (avgMaxMin[2] > input[i])
                avgMaxMin[2] = input[i];
        }
        float tmp = 0;
        for (int i = 0; i < input.length; i++)
            tmp += input[i];

        avgMaxMin[0] = tmp / input.length;

        // if max or min value is 0, switch all its negative sign to positive (for comparison)
        for (int i = 0; i < avgMaxMin.length; i++) {
            // Turns -0.0 and tiny negatives above -0.005 into positives, so a displayed value
            // never shows as negative zero.
            if (avgMaxMin[i] == 0 || (avgMaxMin[i] < 0 && avgMaxMin[i] > -0.005))
                avgMaxMin[i] = Math.abs(avgMaxMin[i]);
        }
        return avgMaxMin;
    }


    /**
     * Get average value over the first "count" walkways
     */
    private static float[] getAvgMaxMin(float[] input) {
        float[] avgMaxMin = new float[3];

        // Seeds from slot 0, which is always included even when count is 0.
        avgMaxMin[0] = avgMaxMin[1] = avgMaxMin[2] = input[0];

        for (int i = 1; i < count; i++) {
            avgMaxMin[0] += input[i];

            if (avgMaxMin[1] < input[i])
                avgMaxMin[1] = input[i];

            if (avgMaxMin[2] > input[i])
                avgMaxMin[2] = input[i];
        }

        // With count 0 the average stays input[0] instead of dividing by zero.
        if (count != 0)
            avgMaxMin[0] /= count;

        // if max or min value is 0, switch all its negative sign to positive (for comparison)
        for (int i = 0; i < avgMaxMin.length; i++) {
            if (avgMaxMin[i] == 0 || (avgMaxMin[i] < 0 && avgMaxMin[i] > -0.005))
                avgMaxMin[i] = Math.abs(avgMaxMin[i]);
        }
        return avgMaxMin;
    }

    /**
     * n is a count of valid entries; slot 0 seeds both values and is compared again in the loop.
     */
    private static float[] getAvgMaxMin(int n, float[] input) {
        float[] maxMin = new float[2];
        maxMin[0] = maxMin[1] = input[0];
        for (int i = 0; i < n; i++) {
            if (maxMin[0] < input[i])
                maxMin[0] = input[i];

            if (maxMin[1] > input[i])
                maxMin[1] = input[i];
        }
        // if max or min value is 0, switch all its negative sign to positive (for comparison)
        for (int i = 0; i < maxMin.length; i++) {
            if (maxMin[i] == 0 || (maxMin[i] < 0 && maxMin[i] > -0.005))
                maxMin[i] = Math.abs(maxMin[i]);
        }
        return maxMin;
    }


    /**
     * This is calculated based on the index of the walkway; only walkways
     * with at least 2 steps are included after the first one.
     */
    private static float[] getAvgMaxMinTable(float[] input) {
        float[] avgMaxMin = new float[3];
        avgMaxMin[0] = avgMaxMin[1] = avgMaxMin[2] = input[0];
        // Slot 0 is always counted as n = 1; later walkways join only with at least 2 steps.
        // Example: steps {0,3,1,2} with count 4 averages slots 0, 1 and 3, dividing by 3.
        int n = 1;
        for (int i = 1; i < count; i++) {
            if (steps[i] >= 2) {
                avgMaxMin[0] += input[i];

                if (avgMaxMin[1] < input[i])
                    avgMaxMin[1] = input[i];

                if (avgMaxMin[2] > input[i])
                    avgMaxMin[2] = input[i];
                n++;
            } // if(steps)
        }     // for()

        // n starts at 1, so this check always passes.
        if (n != 0)
            avgMaxMin[0] /= n;

        for (int i = 0; i < avgMaxMin.length; i++) {
            if (avgMaxMin[i] == 0 || (avgMaxMin[i] < 0 && avgMaxMin[i] > -0.005))
                avgMaxMin[i] = Math.abs(avgMaxMin[i]);
        }
        return avgMaxMin;
    }


    /**
     * set all arrays for beacon data to a new array.
     */
    public static void refreshData() {
        firstBeaconmRssi = new int[20000];
        secondBeaconmRssi = new int[20000];
        filtFirstBeaconmRssi = new float[20000];
        filtSecondBeaconmRssi = new float[20000];
        beaconSystemTime = new float[20000];
        beaconCount = 0;
    }


    /**
     * Drops the leading samples that share the first timestamp (keeping the last of them)
     * and converts the beacon times to seconds relative to the new first sample.
     */
    public static void calibrateBeacData() {
        // Converts millisecond times to seconds from the first sample. Example: times 1000, 1000,
        // 1500 become 0, 0, 0.5.
        float[] timeSeconds = new float[beaconCount];
        for (int i = 0; i < beaconCount; i++) {
            timeSeconds[i] = (beaconSystemTime[i] - beaconSystemTime[0]) / 1000.0f;
        }

        int startIndex = 0;
        // Finds the first nonzero offset and steps back one, keeping the last sample of the
        // opening tie; with all times equal startIndex stays 0.
        for (int i = 0; i < beaconCount; i++) {
            if (timeSeconds[i] != 0) {
                startIndex = i - 1;
                break;
            }
        }

        // Copies the kept range into trimmed arrays, so afterwards each array length equals
        // beaconCount.
        timeSeconds = new float[beaconCount - startIndex];
        int[] TempFirstBeaconmRssi = new int[beaconCount - startIndex];
        int[] TempSecondBeaconmRssi = new int[beaconCount - startIndex];
        float[] TempFiltFirstBeacmRssi = new float[beaconCount - startIndex];
        float[] TempFiltSecondBeacmRssi = new float[beaconCount - startIndex];

        for (int i = startIndex; i < beaconCount; i++) {
            // Times are rebased to the kept first sample, so beaconSystemTime[0] becomes 0 and the
            // array now holds seconds.
            timeSeconds[i - startIndex] = (beaconSystemTime[i] - beaconSystemTime[startIndex]) / 1000.0f;
            TempFirstBeaconmRssi[i - startIndex] = firstBeaconmRssi[i];
            TempSecondBeaconmRssi[i - startIndex] = secondBeaconmRssi[i];
            TempFiltFirstBeacmRssi[i - startIndex] = filtFirstBeaconmRssi[i];
            TempFiltSecondBeacmRssi[i - startIndex] = filtSecondBeaconmRssi[i];
        }

        beaconSystemTime = timeSeconds;
        firstBeaconmRssi = TempFirstBeaconmRssi;
        secondBeaconmRssi = TempSecondBeaconmRssi;
        filtFirstBeaconmRssi = TempFiltFirstBeacmRssi;
        filtSecondBeaconmRssi = TempFiltSecondBeacmRssi;
        // Example: with 3 samples and startIndex 1, two samples remain.
        beaconCount = beaconCount - startIndex;
    }


}
