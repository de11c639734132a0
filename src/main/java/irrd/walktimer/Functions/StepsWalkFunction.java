package irrd.walktimer.Functions;

import android.annotation.SuppressLint;
import android.app.Activity;

import irrd.walktimer.Data.CommonData;
import irrd.walktimer.Data.FloatBoxing;
import irrd.walktimer.Data.Leftsteps;
import irrd.walktimer.Data.ResultData;
import irrd.walktimer.Data.Rightsteps;
import irrd.walktimer.Data.Walkway;
import irrd.walktimer.Threads.TimeRunnable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.math3.fitting.PolynomialCurveFitter;
import org.apache.commons.math3.fitting.WeightedObservedPoints;

/**
 * Keeps every intermediate result as instance state shared by the methods below, so one object
 * serves one recording at a time; datacount must not exceed DATA_SIZE and walkway indices must
 * stay below WALKWAYNUM.
 */
public class StepsWalkFunction {
    /**
     * Capacity of the per-sample arrays: at 50 samples per second, 20000 samples cover 400
     * seconds, and every datacount passed to filterData and dataPrep must stay within it.
     */
    private static final int DATA_SIZE = 20000;
    /**
     * Sample rate in samples per second; it turns sample counts into seconds (a 30-sample step
     * lasts 0.6 s) and sets the ratio fc/fs in the filter design.
     */
    private static final float framespersec = 50;
    /**
     * Cutoff in hertz used by filterData for the x channel only; leftRightSteps reads the sign of
     * that smoothed curve to choose a side.
     */
    private static final float CUTOFF_FREQ_1 = 1;
    /**
     * Cutoff in hertz used by filterData for the y and z channels, whose peaks and zero crossings
     * calcSteps reads.
     */
    private static final float CUTOFF_FREQ_4 = 4;
    private static final int MINWALKWAYTIME = 5;
    /**
     * An azimuth change of at least this many degrees between neighbouring samples counts as a
     * jump that dataPrep removes; the difference is truncated to int first, so 9.9 degrees is not
     * a jump.
     */
    private static final int JUMPDIFF = 10;
    /**
     * Rows in the slope table of calcSteps, one per accepted z peak.
     */
    private static final int SLOPESIZE = 1200;
    /**
     * Seconds; identifyTurnWalkway multiplies it by 50 to get 150 samples.
     */
    private static final int TURNTIME = 3;
    /**
     * In calcSteps a typical step period of at least 20 samples (0.4 s) uses a lock fraction of
     * 0.5, a shorter one uses 0.6.
     */
    private static final int LOCKINGPERIODTHRESHOLD = 20;
    /**
     * Longest preliminary step interval, in samples, that calcSteps takes directly as the step
     * period: 100 samples is 2 s; above it the mean interval is used instead.
     */
    private static final int MAXSTEPDURATIONTHRESHOLD = 100;
    /**
     * Per-walkway capacity of the stop tables; calcStrideParams and calcDistance also use it to
     * cap the steps they read at 200.
     */
    private static final int MAXSTOPS = 200;
    private static final int ROCRANGETIME = 1;
    /**
     * Bounds the walkway loops and, in calcStrideParams, also the stride index k into tiltrange,
     * rollrange and obliqrange.
     */
    public static final int WALKWAYNUM = 60; // max 60 walkways
    /**
     * Per-walkway step capacity, 200 × 5 = 1000 entries.
     */
    public static final int MAXSTEPS = MAXSTOPS * 5;
    /**
     * Capacity of the arrays that concatenate values across all walkways, such as lsteptiming and
     * the smoothed cadence list.
     */
    public static final int MAXTOTALSTEPS = 5000;

    /**
     * Beacon passing times set by CalcAvgWalkVelocity, each measured from the first timestamp of
     * its own beacon, with startPoint always the earlier of the two.
     */
    private float startPoint = 0, endPoint = 0;

    private CommonData data = CommonData.getInstance();
    /**
     * Speed from the beacon crossings: 6 m divided by the seconds between the two passing times on
     * time_ms.
     */
    private float avgWalkVelocity = 0;
    private float avgWalkVelocityTS = 0;

    /**
     * Results of the forward and backward filter pass in filterData; calcSteps and leftRightSteps
     * read them.
     */
    private float[] filtxlin = new float[DATA_SIZE];
    private float[] filtylin = new float[DATA_SIZE];
    private float[] filtzlin = new float[DATA_SIZE];
    /**
     * Forward-pass output of filterData, which its backward pass then reads.
     */
    private float[] firstfiltxlin = new float[DATA_SIZE];
    private float[] firstfiltylin = new float[DATA_SIZE];
    private float[] firstfiltzlin = new float[DATA_SIZE];

    /**
     * Copies of the orientation angles; dataPrep removes jumps from azimuthheading in place,
     * leaving the caller's arrays untouched.
     */
    private float[] azimuthheading = new float[DATA_SIZE];
    private float[] pitchheading = new float[DATA_SIZE];
    private float[] rollheading = new float[DATA_SIZE];
    /**
     * strideStepTiming sets it and calcDistance reads its length, so calcDistance needs
     * strideStepTiming to have run first.
     */
    private float[] timeline2; // merged step times used for the stride timing graph
    /**
     * Gyroscope rates integrated into angles in degrees, relative to the first sample;
     * calcStrideParams takes their ranges over each stride.
     */
    private float[] intxgyro = new float[DATA_SIZE];
    private float[] intygyro = new float[DATA_SIZE];
    private float[] intzgyro = new float[DATA_SIZE];
    /**
     * Per-walkway step lists: sample index, time, side (+1 or -1) and side-to-side acceleration
     * peak of each step, filled by calcSteps and leftRightSteps.
     */
    public Walkway[] walkway = new Walkway[WALKWAYNUM];
    /**
     * Left and right steps split from walkway by calcStrideParams, with +1 sides going to
     * leftsteps and -1 sides to rightsteps.
     */
    private Rightsteps[] rightsteps = new Rightsteps[WALKWAYNUM];
    private Leftsteps[] leftsteps = new Leftsteps[WALKWAYNUM];
    /**
     * Sample bounds of each walkway; calcSteps counts and refines steps from walkwaybegin up to,
     * but not including, walkwaystart.
     */
    private int[] walkwayend = new int[WALKWAYNUM];
    private int[] walkwaystart = new int[WALKWAYNUM];
    private int[] walkwaybegin = new int[WALKWAYNUM];
    private int[] linaccelflags = new int[DATA_SIZE];  // flags for detected heel strikes
    private int[] filtaccelflags = new int[DATA_SIZE]; // flags for vertical accel events that are potential heel strikes
    /**
     * Positions of the refined heel strikes, moved to the raw z maximum near each flag by the
     * second pass of calcSteps.
     */
    private int[] heelstrikeflags = new int[DATA_SIZE];
    float[] walkwaydistance = new float[WALKWAYNUM]; // distance for each walkway
    /**
     * Seconds per step: walking time divided by step count.
     */
    float[] avgsteptime = new float[WALKWAYNUM];
    /**
     * Seconds between consecutive accepted peaks of the current walkway; entry 0 holds the 0.5 s
     * seed and later entries feed the 1.75× gap tests.
     */
    float[] stepdurtime = new float[MAXSTEPS];
    /**
     * Stops detected in each walkway; numstops holds their sample indices and stoptime their
     * times, filled in order so entries 0 to totalStops-1 are the recorded ones.
     */
    int[] totalStops = new int[WALKWAYNUM];
    /**
     * Median step duration in samples for each walkway; later passes take 20% or 25% of it as a
     * search half-width.
     */
    int[] stepdurt = new int[WALKWAYNUM];
    /**
     * Samples between consecutive accepted peaks of the current walkway, sorted for the median at
     * the end of each walkway.
     */
    int[] stepduration = new int[MAXSTEPS];
    /**
     * Number of strides written per walkway by calcStrideParams; calcStats and calcDistance read
     * that many stridetime entries.
     */
    int[] stridecount = new int[WALKWAYNUM];
    float[] sdcad = new float[WALKWAYNUM];
    float[] meancad = new float[WALKWAYNUM];
    /**
     * Largest tilt, rotation and obliquity range over the strides of each walkway, set by
     * calcStrideParams.
     */
    float[] maxTrange = new float[WALKWAYNUM];
    float[] maxRrange = new float[WALKWAYNUM];
    float[] maxOrange = new float[WALKWAYNUM];
    /**
     * Vertical (y) acceleration maximum, mean and sample standard deviation per walkway, filled by
     * calcStrideParams.
     */
    float[] maxvert = new float[WALKWAYNUM];
    /**
     * Side-to-side (x) acceleration mean and sample standard deviation per walkway; its maximum
     * goes to ResultData.maxML.
     */
    float[] avgML = new float[WALKWAYNUM];
    float[] avgvert = new float[WALKWAYNUM];
    float[] sdvert = new float[WALKWAYNUM];
    float[] sdML = new float[WALKWAYNUM];
    /**
     * Per step pair, the difference between left and right step times divided by their mean;
     * calcStats averages it into ResultData.avgAsymmetry.
     */
    float[][] LRasymmetry;
    /**
     * Sample standard deviation of the left step times of each walkway; rirregularity holds the
     * same for the right.
     */
    float[] lirregularity;
    float[] rirregularity;
    /**
     * Summaries written by calcStats as [minimum, maximum, mean, sample standard deviation] over
     * all walkways: right step times, left step times, stride times, then AP and ML acceleration.
     */
    float[] rsteps = new float[4];
    float[] lsteps = new float[4];
    float[] strides = new float[4];
    float[] apstats = new float[4];
    float[] mlstats = new float[4];
    /**
     * Values concatenated across walkways by calcDistance in walkway order, then written one per
     * CSV cell by saveFunctionData.
     */
    float[] lsteptiming = new float[MAXTOTALSTEPS];
    float[] lMLacc = new float[MAXTOTALSTEPS];
    float[] rsteptiming = new float[MAXTOTALSTEPS];
    float[] rMLacc = new float[MAXTOTALSTEPS];
    float[] stridetiming = new float[MAXTOTALSTEPS];
    /**
     * Cadence of each step in steps per minute, 60 divided by the seconds since the previous step.
     */
    float[][] instcadence = new float[WALKWAYNUM][MAXSTEPS];
    /**
     * Running total of steps added by calcDistance; it is not reset there, so repeated calls keep
     * adding.
     */
    int sumI = 0;
    /**
     * Metres over all walkways from calcDistance; getTotalDistance rounds it.
     */
    float totaldistance = 0;
    float slowness = 1;
    /**
     * Set by calcStats: rstepmaximum receives the largest right step time and lstepminimum
     * receives lsteps[1], the largest left step time.
     */
    float rstepmaximum, lstepminimum;

    /**
     * Per walkway, the time of each recorded stop, in the same order as numstops.
     */
    float[][] stoptime = new float[WALKWAYNUM][MAXSTOPS];
    float[][] lsteptime = new float[WALKWAYNUM][MAXSTEPS];
    float[][] rsteptime = new float[WALKWAYNUM][MAXSTEPS];
    float[][] lsteptimeind = new float[WALKWAYNUM][MAXSTEPS];
    float[][] rsteptimeind = new float[WALKWAYNUM][MAXSTEPS];
    float[][] stridetime = new float[WALKWAYNUM][MAXSTEPS];
    /**
     * Gyro angle ranges per stride, indexed [stride][walkway]; only strides below 60 are stored.
     */
    float[][] tiltrange = new float[WALKWAYNUM][WALKWAYNUM];
    float[][] rollrange = new float[WALKWAYNUM][WALKWAYNUM];
    float[][] obliqrange = new float[WALKWAYNUM][WALKWAYNUM];
    /**
     * Sample indices of recorded stops; the second pass of calcSteps moves an entry when the heel
     * strike it names is moved.
     */
    int[][] numstops = new int[WALKWAYNUM][MAXSTOPS];
    int totalstrides;
    float stridemax, stridemin, stridesd, stridemean;
    float rstepmin, rstepsd, rstepmean;
    float lstepmin, lstepsd, lstepmean;
    int ltotalsteps, rtotalsteps;
    int rstepcounter, lstepcounter, stridecounter;
    /**
     * Half of lockstep in samples; the margin calcSteps keeps around peaks when checking for
     * missed steps.
     */
    int devrange;
    /**
     * Half the typical step period in samples, the smallest gap calcSteps allows between added
     * steps.
     */
    int lockstep;
    /**
     * Width in seconds of the lock window searched on each side of a candidate peak.
     */
    float locksteptime;
    /**
     * Activity whose application context gives the storage folder for the saved CSV.
     */
    private Activity mActivity;

    /**
     * Fills all 60 walkway, left step and right step slots with new objects, so later methods can
     * index any walkway without null checks.
     */
    public StepsWalkFunction(Activity mActivity) {
        LRasymmetry = new float[WALKWAYNUM][MAXSTEPS];
        lirregularity = new float[WALKWAYNUM];
        rirregularity = new float[WALKWAYNUM];
        this.mActivity = mActivity;
        for (int i = 0; i < WALKWAYNUM; i++) {
            walkway[i] = new Walkway();
            leftsteps[i] = new Leftsteps();
            rightsteps[i] = new Rightsteps();
        }

    }

    /**
     * Returns the array itself, not a copy, so callers see values filterData writes later and any
     * change they make is seen by calcSteps.
     */
    public float[] getFiltxlin() {
        return filtxlin;
    }

    public float[] getFiltylin() {
        return filtylin;
    }

    public float[] getFiltzlin() {
        return filtzlin;
    }

    /**
     * Used on every value written to the CSV so that -0.0 prints as 0.0 and small negatives such
     * as -0.003 print as 0.003; values at or below -0.005 keep their sign.
     */
    public static float makePositiveZero(float data) {
        // turns zero and tiny negative values into their absolute value
        if (data == 0 || data < 0 && data > -0.005) {
            return Math.abs(data);
        }
        return data;
    }

    /**
     * For an int only zero passes the test, and Math.abs(0) is 0, so every argument comes back as
     * given.
     */
    public static int makePositiveZero(int data) {
        if (data == 0 || data < 0 && data > -0.005) {
            return Math.abs(data);
        }
        return data;
    }

    /**
     * Removes whole turns from an angle in degrees by going through radians; the turn count is
     * truncated toward zero, so the result keeps the sign of the input and lies strictly between
     * -360 and 360.
     */
    public static float fixDegrees(float angle) {
        float radians = (float) (angle * 3.14159 / 180);
        int multiple = (int) (radians / 6.28318);

        // The angle is less than one turn.
        if (multiple == 0) {
            return (float) (radians * (180 / 3.14159));
        }

        // Example: 370 degrees is 6.458 rad, multiple is 1, and 6.458 - 6.283 = 0.175 rad gives
        // about 10 degrees; -370 gives multiple -1 and about -10 degrees.
        return (float) ((radians - multiple * 2 * 3.14159) * (180 / 3.14159));
    }

    /**
     * Runs a second-order low-pass filter over the samples forwards and then backwards, y and z at
     * 4 Hz and x at 1 Hz, writing into filtxlin, filtylin and filtzlin while only reading the
     * inputs. Running the filter again in reverse cancels the delay the forward pass adds, so
     * peaks and zero crossings stay at the sample where they occur, which the sample-position
     * tests in calcSteps rely on.
     */
    public void filterData(int datacount, float[] xlinaccel, float[] ylinaccel, float[] zlinaccel) {
        int i;
        // coefficients of a Butterworth lowpass filter
        float fc = CUTOFF_FREQ_4;
        float fs = framespersec;

        // Example for 4 Hz at 50 samples per second: tan(0.2513) is about 0.2567, and dividing by
        // 0.802 gives Wc of about 0.320.
        double Wc = Math.tan(fc / fs * 3.14159) / 0.802;

        // With Wc about 0.320 the denominator is about 1 + 0.453 + 0.103 = 1.555, so a0 is about
        // 0.0659; a1 and a2 follow as 0.1318 and 0.0659.
        float a0 = (float) ((Math.pow(Wc, 2)) / (1 + (Math.sqrt(2)) * Wc + (Math.pow(Wc, 2))));
        float a1 = 2 * a0;
        float a2 = a0;

        // With these numbers b1 is about 1.154 and b2 about -0.418; in general a0 + a1 + a2 = 4·a0
        // = 1 - b1 - b2, so a constant input comes out unchanged.
        float b1 = (float) ((-2 * a0) + (a1 / (Math.pow(Wc, 2))));
        float b2 = (float) (1 - 2 * a0 - (a1 / (Math.pow(Wc, 2))));

        // The raw values seed the forward pass: entries 0 and 1 are never recomputed and act as
        // the first two outputs the recursion feeds back.
        for (i = 0; i < datacount; i++) {
            firstfiltxlin[i] = xlinaccel[i];
            firstfiltylin[i] = ylinaccel[i];
            firstfiltzlin[i] = zlinaccel[i];
        }

        // forwards lowpass filtering of y and z
        for (i = 0; i < 2; i++) {
            // The first two outputs equal the raw input; the backward pass later overwrites them
            // once datacount is at least 4.
            filtylin[i] = firstfiltylin[i];
            filtzlin[i] = firstfiltzlin[i];
        }
        for (i = 2; i < datacount; i++) {
            // Each output mixes the current and two previous inputs with the two previous outputs,
            // so it depends only on samples up to i.
            firstfiltylin[i] = ylinaccel[i] * a0 + ylinaccel[i - 1] * a1 + ylinaccel[i - 2] * a2 + firstfiltylin[i - 1] * b1 + firstfiltylin[i - 2] * b2;
            filtylin[i] = firstfiltylin[i];
            firstfiltzlin[i] = zlinaccel[i] * a0 + zlinaccel[i - 1] * a1 + zlinaccel[i - 2] * a2 + firstfiltzlin[i - 1] * b1 + firstfiltzlin[i - 2] * b2;
            filtzlin[i] = firstfiltzlin[i];
        }

        // backwards filtering of y and z
        for (i = datacount - 3; i >= 0; i--) {
            filtylin[i] = firstfiltylin[i] * a0 + firstfiltylin[i + 1] * a1 + firstfiltylin[i + 2] * a2 + filtylin[i + 1] * b1 + filtylin[i + 2] * b2;
            filtzlin[i] = firstfiltzlin[i] * a0 + firstfiltzlin[i + 1] * a1 + firstfiltzlin[i + 2] * a2 + filtzlin[i + 1] * b1 + filtzlin[i + 2] * b2;
        }

        // Same design at 1 Hz for the x channel: Wc is about 0.0784 and a0 about 0.0055, so the
        // side-to-side signal is smoothed much more than y and z.
        fc = CUTOFF_FREQ_1;
        fs = framespersec;

        Wc = Math.tan(fc / fs * 3.14159) / 0.802;

        a0 = (float) ((Math.pow(Wc, 2)) / (1 + (Math.sqrt(2)) * Wc + (Math.pow(Wc, 2))));
        a1 = 2 * a0;
        a2 = a0;
        b1 = (float) ((-2 * a0) + (a1 / (Math.pow(Wc, 2))));
        b2 = (float) (1 - 2 * a0 - (a1 / (Math.pow(Wc, 2))));

        // As for y and z, the first two raw x values start the forward recursion.
        filtxlin[0] = firstfiltxlin[0];
        filtxlin[1] = firstfiltxlin[1];
        for (i = 2; i < datacount; i++) {
            // forwards lowpass filtering of x
            firstfiltxlin[i] = xlinaccel[i] * a0 + xlinaccel[i - 1] * a1 + xlinaccel[i - 2] * a2 + firstfiltxlin[i - 1] * b1 + firstfiltxlin[i - 2] * b2;
            filtxlin[i] = firstfiltxlin[i];
        }

        // backwards filtering of x
        for (i = datacount - 3; i >= 0; i--) {
            filtxlin[i] = firstfiltxlin[i] * a0 + firstfiltxlin[i + 1] * a1 + firstfiltxlin[i + 2] * a2 + filtxlin[i + 1] * b1 + filtxlin[i + 2] * b2;
        }

    }

    /**
     * Prepares orientation data for the stride measures: copies the three angles, integrates the
     * three gyroscope rates into angles, clears the step tables of every walkway and removes jumps
     * from the azimuth copy. datacount must be at least 2, since the last line reads index
     * datacount-2.
     */
    public void dataPrep(int datacount, float[] azimuth, float[] pitch, float[] roll, float[] x_gyro, float[] y_gyro, float[] z_gyro) {
        int i;
        for (i = 0; i < datacount; i++) {
            azimuthheading[i] = azimuth[i];
            pitchheading[i] = pitch[i];
            rollheading[i] = roll[i];
        }

        // Integration starts at 0, so each angle is relative to the orientation at the first
        // sample.
        intxgyro[0] = 0;
        intygyro[0] = 0;
        intzgyro[0] = 0;

        for (i = 1; i < datacount; i++) {
            // integrate gyro values into degrees
            intxgyro[i] = fixDegrees((float) (intxgyro[i - 1] + -((180 / 3.14159) * ((x_gyro[i] + x_gyro[i - 1]) / 2 / framespersec))));
            intygyro[i] = fixDegrees((float) (intygyro[i - 1] + -((180 / 3.14159) * ((y_gyro[i] + y_gyro[i - 1]) / 2 / framespersec))));
            intzgyro[i] = fixDegrees((float) (intzgyro[i - 1] + ((180 / 3.14159) * ((z_gyro[i] + z_gyro[i - 1]) / 2 / framespersec))));

        }

        // Only index, side, time and MLacc are cleared, for all 1000 slots of every walkway, so
        // calcSteps and leftRightSteps start from empty lists even when this object analysed a
        // recording before.
        for (i = 0; i < WALKWAYNUM; i++) {
            for (int j = 0; j < MAXSTEPS; j++) {
                walkway[i].index[j] = 0;
                walkway[i].leftright[j] = 0;
                walkway[i].time[j] = 0;
                walkway[i].MLacc[j] = 0;
            }
        }

        // remove jumps in the azimuth heading
        for (i = 0; i < datacount - 2; i++) {
            // A jump is found when two neighbouring samples differ by JUMPDIFF or more; the
            // following samples that stay at least JUMPDIFF away from sample i are shifted back by
            // the size of that first jump. Example: 179 then -179 is a drop of 358, so -179
            // becomes 179 and a later -178 becomes 180, until a sample lies within 10 degrees of
            // 179 again.
            if (Math.abs((int) (azimuthheading[i] - azimuthheading[i + 1])) >= JUMPDIFF) {
                int j = i + 1;
                float absdiff = Math.abs(azimuthheading[i] - azimuthheading[i + 1]);
                if (azimuthheading[i] > azimuthheading[j]) {
                    while (j < datacount && azimuthheading[i] - azimuthheading[j] >= JUMPDIFF) {
                        azimuthheading[j] += absdiff;
                        j++;
                    }
                } else if (azimuthheading[i] < azimuthheading[j]) {
                    while (j < datacount && azimuthheading[j] - azimuthheading[i] >= JUMPDIFF) {
                        azimuthheading[j] -= absdiff;

                        j++;
                    }
                }
            }

        }

        // The loop stops two samples before the end, so the final sample is never corrected;
        // copying its neighbour keeps a jump from remaining at the very end.
        azimuthheading[datacount - 1] = azimuthheading[datacount - 2];
    }


    /**
     * Defines exactly one walkway covering the whole recording: it begins at sample 0,
     * walkwaystart and walkwayend are the last sample, and ResultData.count becomes 1, which
     * bounds every later loop over walkways.
     */
    public void identifyTurnWalkway(int datacount) {

        int i, j, jm;
        int turntime = TURNTIME * 50;
        int trange = turntime * ROCRANGETIME;

        FloatBoxing maximumD = new FloatBoxing();
        FloatBoxing maximumD2 = new FloatBoxing();
        FloatBoxing maximumD3 = new FloatBoxing();
        FloatBoxing maximum = new FloatBoxing();

        i = datacount - 1 - trange;
        j = 0; // counter for walkway begin points
        jm = 0; // counter for walkway start points

        // walkwaystart is the exclusive end of the range calcSteps counts steps in, so the final
        // sample is never counted as a step.
        walkwaybegin[0] = 0;
        walkwaystart[0] = datacount - 1;
        walkwayend[0] = datacount - 1;
        j = 1;
        jm = 1;
        ResultData.count = j;
    }

    /**
     * Finds the maximum, minimum, mean and sample standard deviation (dividing by n-1) of
     * array[start..end], both ends included, and returns them through the four boxes. Example: 2,
     * 4, 6 gives mean 4 and deviation sqrt((4 + 0 + 4) / 2) = 2. If end is below start the boxes
     * keep 9999, -9999, 0 and 0; a single sample gives deviation 0.
     */
    private void calcMeanStdev(float[] array, int start, int end, FloatBoxing max, FloatBoxing min, FloatBoxing mean, FloatBoxing deviation) {
        // The ±9999 starting values assume every sample lies between them.
        min.value = 9999;
        max.value = -9999;
        mean.value = 0;
        deviation.value = 0;
        float deltacountD = 0;
        float sumD = deltacountD;
        for (int i = start; i <= end; i++) {
            if (array[i] > max.value) {
                max.value = array[i];
            }
            if (array[i] < min.value) {
                min.value = array[i];
            }
            sumD += array[i];
            deltacountD++;
        }
        if (deltacountD != 0) {
            mean.value = sumD / deltacountD;
        }
        deltacountD = 0;
        sumD = deltacountD;
        for (int i = start; i <= end; i++) {
            sumD = (float) (sumD + Math.pow(array[i] - mean.value, 2));
            deltacountD++;
        }
        if (deltacountD != 0 && deltacountD != 1) {
            deviation.value = (float) Math.sqrt(sumD / (deltacountD - 1));
        }

    }

    /**
     * Detects steps in the filtered forward (z) and vertical (y) acceleration and derives step
     * count, step length, speed, cadence, stops and the median step duration for each walkway. It
     * first estimates the step period from upward zero crossings of y in the first half of the
     * data, which sets the lock window and thresholds; then it accepts z peaks that dominate their
     * lock window, searches long gaps for missed steps and records stops; finally it moves each
     * step to the raw z maximum nearby. It needs filterData and identifyTurnWalkway to have run,
     * and samples walkstart to walkend + 1 must exist.
     */
    public void calcSteps(int datacount, float[] systime, float[] zlinaccel, float distance, int walkstart, int walkend, float timewalking) {
        // Only the first half of the recording is used to estimate the step period and the
        // thresholds.
        int firsthalf = (int) (datacount * 0.5);
        int flagposition = walkwaybegin[0];
        int i;
        FloatBoxing maximumDz = new FloatBoxing();
        FloatBoxing maximumDy = new FloatBoxing();
        FloatBoxing minimumDz = new FloatBoxing();
        FloatBoxing minimumDy = new FloatBoxing();
        FloatBoxing sdDz = new FloatBoxing();
        FloatBoxing sdDy = new FloatBoxing();
        FloatBoxing meanDz = new FloatBoxing();
        FloatBoxing meanDy = new FloatBoxing();

        float vhthreshz, vhthreshy, min;

        int counterh;
        // Two-deep histories of the rise before and fall after each accepted peak, starting at 1:
        // index 1 is the latest accepted peak and index 0 the one before, which the ratio tests
        // compare with.
        float[] prevbef = new float[2];
        prevbef[0] = 1;
        prevbef[1] = 1;
        float[] prevaft = new float[2];
        prevaft[0] = 1;
        prevaft[1] = 1;
        // Sample index and filtered z of the last two accepted peaks, index 1 being the latest;
        // prevacc[1][0] is where a stop gap is measured from.
        float[][] prevacc = new float[2][];
        prevacc[0] = new float[]{1, 0};
        prevacc[1] = new float[]{1, 0};
        // Rise and fall of an earlier slope-table row, used to divide the current row's values;
        // both start at 1.
        float prevbeff = 1, prevaftt = 1;
        float slopebef, slopeaft;
        int polycount = 0, stepco = 0;
        int correctspotN, lockleft, lockright, quit;
        float[][] slope = new float[SLOPESIZE][5];
        int[] stepdurs = new int[MAXSTEPS];
        int totaldurcount = 0, curduration, maxduration = 0, deltacount = 0;
        int sumflags;

        // Fresh flag arrays sized to the data, so flags from a previous call never carry over.
        linaccelflags = new int[datacount];
        filtaccelflags = new int[datacount];
        heelstrikeflags = new int[datacount];

        for (i = 0; i < WALKWAYNUM; i++) {
            stepdurs[i] = 0;
        }

        // preliminary heel strike detection
        for (i = walkwaybegin[0]; i < firsthalf - 1; i++) {

            // Each upward zero crossing of the filtered vertical signal ends an interval, the
            // first one measured from walkwaybegin[0]. Example: with walkwaybegin 0 and crossings
            // at samples 30, 55 and 81 the intervals are 30, 25 and 26.
            if (filtylin[i + 1] > filtylin[i] && filtylin[i + 1] >= 0 && filtylin[i] < 0) {// heelstrike is defined as a point where the acceleration crosses 0 going up
                stepdurs[totaldurcount] = i + 1 - flagposition;
                flagposition = i + 1;
                totaldurcount++;
            }

        }
        // Longest of the preliminary intervals; with no crossing it stays 0.
        for (i = 0; i < totaldurcount; i++) {
            if (stepdurs[i] > maxduration) {
                maxduration = stepdurs[i];
            }
        }

        // If the longest interval is at most 100 samples (2 s), it sets the period. Otherwise all
        // totaldurcount intervals are averaged, and a count of zero is guarded by dividing by 1.
        if (maxduration <= MAXSTEPDURATIONTHRESHOLD) {
            curduration = maxduration;
        } else {
            int sumdur = 0;
            for (i = 0; i < totaldurcount; i++) {
                sumdur += stepdurs[i];
                deltacount++;
            }
            curduration = sumdur / (deltacount == 0 ? 1 : deltacount);
        }

        float lockfraction;
        // Periods under 20 samples get the larger fraction 0.6, which widens the lock window
        // relative to the period.
        if (curduration >= LOCKINGPERIODTHRESHOLD) {
            lockfraction = 0.5f;
        } else {
            lockfraction = 0.6f;
        }
        // Example: a period of 30 samples is at least 20, so the lock fraction is 0.5; then
        // lockstep = 15 samples, locksteptime = 30 × 0.5 / 50 = 0.3 s and devrange = 7.
        lockstep = (int) (0.5 * (float) curduration);
        locksteptime = curduration * lockfraction / framespersec;
        devrange = (int) (0.5 * lockstep);

        int deltacountz = 0, deltacounty = 0;
        float sumz = 0, sumy = 0;
        // Maxima start at 0, so each threshold below is built from a maximum of at least 0.
        maximumDy.value = 0;
        maximumDz.value = 0;
        for (i = walkwaybegin[0]; i < firsthalf - 1; i++) {
            // maximum z and y over the first half
            if (filtzlin[i] > maximumDz.value) {
                maximumDz.value = filtzlin[i];
            }
            sumz += filtzlin[i];
            deltacountz++;
            if (filtylin[i] > maximumDy.value) {
                maximumDy.value = filtylin[i];
            }
            sumy += filtylin[i];
            deltacounty++;
        }

        // vhthreshz is the height of the highest z value above the mean z of the first half; a
        // peak rising less than 25% of it (first step) or 40% of it (near the walkway end) above
        // its window mean must also pass the y test.
        if (deltacountz == 0) {
            vhthreshz = maximumDz.value;
        } else {
            vhthreshz = maximumDz.value - sumz / deltacountz;
        }

        // vhthreshy is a quarter of the height of the highest y value above its mean; it is the
        // bar for the y test and for the third missed-step test.
        if (deltacounty == 0) {
            vhthreshy = (float) (0.25 * maximumDy.value);
        } else {
            vhthreshy = (float) (0.25 * (maximumDy.value - sumy / deltacounty));
        }

        // Per-walkway results are cleared before detection so a walkway without steps reports
        // zeros; ResultData.cadence is not among them.
        for (i = 0; i < WALKWAYNUM; i++) {
            walkwaydistance[i] = 0;
            avgsteptime[i] = 0;
            ResultData.speed[i] = 0;
            ResultData.stepLength[i] = 0;
            ResultData.steps[i] = 0;
            stepdurt[i] = 0;
            for (int j = 0; j < MAXSTOPS; j++) {
                numstops[i][j] = 0;
            }
        }
        for (i = 0; i < MAXSTEPS; i++) {
            stepduration[i] = 0;
            stepdurtime[i] = 0;
        }
        for (i = 0; i < SLOPESIZE; i++) {
            for (int j = 0; j < 5; j++) {
                slope[i][j] = 0;
            }
        }


        int tempex;
        for (i = 0; i < ResultData.count; i++) // examine each walkway
        {
            // tempprevpoint is the sample of the latest accepted step, starting at the walkway
            // beginning, so the first stored duration runs from walkwaybegin.
            int tempprevpoint = walkwaybegin[i];
            int stepperwalk = 0;
            // Index 0 is never overwritten, since durations are stored from the second accepted
            // peak on; the second peak's 1.75× gap test therefore compares against 0.875 s.
            stepdurtime[0] = 0.5f; // initial seed for the cut off threshold
            stepco = 0;
            int nlocklef, lnotheelstrbt, counterscl;
            // Each tempex examines tempex + 1 as a candidate peak and also reads tempex + 2.
            for (tempex = walkstart; tempex <= walkend - 1; tempex++) {
                nlocklef = 1;
                // lockleft and lockright start at tempex + 1 as a marker meaning not yet found;
                // each while loop below ends as soon as it assigns a real bound.
                lockleft = lockright = tempex + 1;
                counterscl = tempex + 1;

                // Walks back to the nearest sample at least locksteptime older than the candidate,
                // or to the walkway beginning. Example: with 0.02 s between samples and
                // locksteptime 0.3 s this is about 15 samples back.
                while (walkwaybegin[i] <= counterscl - nlocklef && lockleft == tempex + 1) {
                    if (counterscl - nlocklef == walkwaybegin[i]) {
                        lockleft = counterscl - nlocklef;
                    } else if (systime[counterscl - nlocklef] > systime[counterscl] - locksteptime) {
                        nlocklef++;
                    } else {
                        lockleft = counterscl - nlocklef;
                    }
                }

                lnotheelstrbt = 1;
                // Walks forward the same way to the nearest sample at least locksteptime later,
                // capped at walkwaystart - 2.
                while (counterscl + lnotheelstrbt <= walkwaystart[i] - 2 && lockright == tempex + 1) {
                    if (counterscl + lnotheelstrbt == walkwaystart[i] - 2) {
                        lockright = counterscl + lnotheelstrbt;
                    } else if (systime[counterscl + lnotheelstrbt] < systime[counterscl] + locksteptime) {
                        lnotheelstrbt++;
                    } else {
                        lockright = counterscl + lnotheelstrbt;
                    }
                }


                quit = 0;
                // A candidate must be a strict local maximum of filtered z.
                if (filtzlin[tempex + 1] > filtzlin[tempex] && filtzlin[tempex + 1] > filtzlin[tempex + 2]) {

                    // Statistics of z over the lock window and of y from lockleft to devrange
                    // samples past the candidate; maximumDz is the value the candidate must reach
                    // to be the highest point of its window.
                    calcMeanStdev(filtzlin, lockleft, lockright, maximumDz, minimumDz, meanDz, sdDz);
                    calcMeanStdev(filtylin, lockleft, tempex + 1 + devrange, maximumDy, minimumDy, meanDy, sdDy);

                    // For the first step of a walkway, a z peak rising less than a quarter of
                    // vhthreshz above its window mean is kept only if y rises at least vhthreshy
                    // above its mean over the same span.
                    if (stepperwalk == 0 && maximumDz.value - meanDz.value < 0.25 * vhthreshz) {
                        calcMeanStdev(filtylin, lockleft, tempex + 1 + devrange, maximumDy, minimumDy, meanDy, sdDy);
                        if (maximumDy.value - meanDy.value >= vhthreshy) {
                            quit = 0;
                        } else {
                            quit = 1;
                        }
                    } else if (stepperwalk > 0 && systime[walkwaystart[i]] - systime[lockright] <= stepdurtime[stepperwalk - 1] && maximumDz.value - meanDz.value < 0.4 * vhthreshz) {
                        calcMeanStdev(filtylin, tempex + 1 - devrange, lockright, maximumDy, minimumDy, meanDy, sdDy);
                        if (maximumDy.value - meanDy.value >= vhthreshy) {
                            quit = 0;
                        } else {
                            quit = 1;
                        }
                    }

                    // slopebef is how far the candidate rises above the lowest z between lockleft
                    // and itself; slopeaft, below, is how far it lies above the lowest z up to
                    // lockright.
                    min = 9999;
                    for (int k = lockleft; k <= tempex + 1; k++) {
                        if (filtzlin[k] < min) {
                            min = filtzlin[k];
                        }
                    }

                    slopebef = filtzlin[tempex + 1] - min;

                    min = 9999;
                    for (int k = tempex + 1; k <= lockright; k++) {
                        if (filtzlin[k] < min) {
                            min = filtzlin[k];
                        }
                    }

                    slopeaft = filtzlin[tempex + 1] - min;

                    // Accepted when not rejected above and the highest point of its lock window,
                    // and either both slopes reach 35% of those of the peak accepted two peaks
                    // earlier, or the window reaches the walkway end, or it starts near the
                    // walkway beginning. Example: an earlier rise of 2.0 and a current rise of 0.8
                    // give 0.4, which passes.
                    if (quit == 0 && filtzlin[tempex + 1] >= maximumDz.value && (slopebef / prevbef[0] >= 0.35) && (slopeaft / prevaft[0] >= 0.35)
                            || quit == 0 && filtzlin[tempex + 1] >= maximumDz.value && lockright >= walkwaystart[i] - 2
                            || quit == 0 && filtzlin[tempex + 1] >= maximumDz.value && lockleft <= walkwaybegin[i] + locksteptime) {
                        // Each accepted peak adds one row: time, rise, fall and both ratios; the
                        // ratios divide by the row two before, or by 1 for the first two rows.
                        slope[polycount][0] = systime[tempex + 1]; // time
                        min = 9999;
                        for (int k = lockleft; k <= tempex + 1; k++) {
                            if (filtzlin[k] < min) {
                                min = filtzlin[k];
                            }
                        }
                        slope[polycount][1] = filtzlin[tempex + 1] - min; // before
                        min = 9999;
                        for (int k = tempex + 1; k <= lockright; k++) {
                            if (filtzlin[k] < min) {
                                min = filtzlin[k];
                            }
                        }
                        slope[polycount][2] = filtzlin[tempex + 1] - min; // after
                        slope[polycount][3] = slope[polycount][1] / prevbeff; // ratio before with first before
                        slope[polycount][4] = slope[polycount][2] / prevaftt; // ratio after with first after

                        if (polycount > 0) {
                            prevbeff = slope[polycount - 1][1];
                            prevaftt = slope[polycount - 1][2];
                        }

                        // The peak sample is flagged, while the walkway list records tempex, one
                        // sample before it; the second pass later overwrites these entries from
                        // position 0.
                        linaccelflags[tempex + 1] = 1;
                        walkway[i].index[stepco] = tempex;

                        walkway[i].time[stepco] = systime[tempex];
                        stepco++;

                        filtaccelflags[tempex + 1] = 1;
                        // A gap to the previous step of at least 1.75 times the last step
                        // duration, or a peak close to the walkway end, starts a search for missed
                        // steps. Example: with a last duration of 0.5 s, a gap of 0.9 s triggers
                        // it.
                        if (stepperwalk >= 1 && systime[tempex + 1] - systime[tempprevpoint] >= 1.75 * stepdurtime[stepperwalk - 1] || stepperwalk > 0 && (systime[walkwaystart[i]] - systime[lockright]) <= stepdurtime[stepperwalk - 1]) {
                            // search for missed steps since the previous step
                            correctspotN = tempprevpoint + lockstep;
                            // Candidates run from lockstep after the previous step to devrange
                            // before the current peak; each test below either accepts and jumps
                            // lockstep ahead or moves one sample on.
                            while (correctspotN <= tempex + 1 - devrange) {
                                // Only strict local maxima of z are examined; quit still holds the
                                // result of the current peak's y test.
                                if (quit == 0 && filtzlin[correctspotN] > filtzlin[correctspotN - 1] && filtzlin[correctspotN] > filtzlin[correctspotN + 1]) {

                                    // Rise and fall of the candidate within devrange samples on
                                    // each side, measured as for the main peak.
                                    minimumDz.value = 99999;
                                    for (int k = correctspotN - devrange; k <= correctspotN; k++) {
                                        if (filtzlin[k] < minimumDz.value) {
                                            minimumDz.value = filtzlin[k];
                                        }
                                    }

                                    slopebef = filtzlin[correctspotN] - minimumDz.value;

                                    minimumDz.value = 99999;
                                    for (int k = correctspotN; k <= devrange + correctspotN; k++) {
                                        if (filtzlin[k] < minimumDz.value) {
                                            minimumDz.value = filtzlin[k];
                                        }
                                    }

                                    slopeaft = filtzlin[correctspotN] - minimumDz.value;
                                    // The lock-window maximum and mean are saved first because the
                                    // next call overwrites the boxes with statistics of the
                                    // devrange window around the candidate.
                                    float temp1 = maximumDz.value;
                                    float temp2 = meanDz.value;

                                    calcMeanStdev(filtzlin, correctspotN - devrange, correctspotN + devrange, maximumDz, minimumDz, meanDz, sdDz);

                                    // First test: rise at least 30% and fall at least 25% of those
                                    // two accepted peaks back, and at least lockstep samples from
                                    // both the previous step and the current peak; the added step
                                    // goes into the walkway list and becomes the new previous
                                    // step.
                                    if ((slopebef / prevbef[0] >= 0.3) && (slopeaft / prevaft[0] >= 0.25) && correctspotN - tempprevpoint >= lockstep && tempex + 1 - correctspotN >= lockstep) {
                                        linaccelflags[correctspotN] = 1;

                                        walkway[i].index[stepco] = correctspotN;
                                        walkway[i].time[stepco] = systime[tempex];
                                        stepco++;

                                        tempprevpoint = correctspotN;
                                        correctspotN += lockstep;
                                        // If the added step lies at least 1.75 step durations
                                        // after the last accepted main peak, a stop is recorded at
                                        // the added step.
                                        if (systime[tempprevpoint] - systime[(int) prevacc[1][0]] >= 1.75 * stepdurtime[stepperwalk - 1]) {
                                            totalStops[i]++;
                                            numstops[i][totalStops[i] - 1] = tempprevpoint;
                                            stoptime[i][totalStops[i] - 1] = systime[tempprevpoint];
                                        }
                                    } else if (Math.abs((int) (1000.0f * systime[correctspotN]) - (int) (1000.0f * systime[tempprevpoint]) - (int) (1000.f * stepdurtime[stepperwalk - 1])) < 15 &&
                                            Math.abs((int) (1000.f * systime[tempex + 1]) - (int) (1000.f * systime[correctspotN]) - (int) (1000.f * stepdurtime[stepperwalk - 1])) < 15 &&
                                            Math.abs((int) (1000.f * (stepdurtime[stepperwalk - 1] - lockstep * 2 / 50.0f))) <= 25) // timing check
                                    {
                                        // Reached when the candidate lies within 15 ms of one step
                                        // duration after the previous step and before the current
                                        // peak, and that duration is within 25 ms of 2 × lockstep
                                        // / 50 s; with lockstep 15 that is 0.575 to 0.625 s.
                                        // Either slope ratio at 30% then suffices, and the step is
                                        // flagged and counted in stepco without a walkway list
                                        // entry.
                                        if ((slopebef / prevbef[0] >= 0.3) || (slopeaft / prevaft[0] >= 0.3)) {
                                            linaccelflags[correctspotN] = 1;

                                            stepco++;
                                            tempprevpoint = correctspotN;
                                            correctspotN += lockstep;
                                        } else {
                                            correctspotN++;
                                        }
                                    } else if (meanDz.value > 0 && (temp1 - temp2) >= vhthreshy && (correctspotN - tempprevpoint) >= 1.25 * lockstep && (tempex + 1 - correctspotN >= lockstep - 1) && (systime[correctspotN] - systime[tempprevpoint] >= 0.5 * stepdurtime[stepperwalk - 1])) {

                                        // Third test: positive mean z around the candidate, a
                                        // lock-window rise of the main peak (temp1 - temp2) of at
                                        // least vhthreshy, at least 1.25 lockstep after the
                                        // previous step and lockstep - 1 before the current peak,
                                        // and at least half a step duration in time since the
                                        // previous step.
                                        linaccelflags[correctspotN] = 1;
                                        stepco++;
                                        tempprevpoint = correctspotN;
                                        correctspotN += lockstep;
                                    } else {
                                        correctspotN++;

                                    }
                                } else {
                                    correctspotN++;
                                }
                            }


                            // After the search, if the gap from the last step found to where the
                            // search ended is still at least 1.75 step durations, a stop is
                            // recorded.
                            if (stepperwalk >= 1 && systime[correctspotN] - systime[tempprevpoint] >= 1.75 * stepdurtime[stepperwalk - 1]) // last step was not captured, record a stop
                            {
                                sumflags = 0;
                                // Counts flags from three quarters of lockstep after the previous
                                // step, rounded, up to devrange before the current peak. Example:
                                // lockstep 15 gives an offset of (int)(11.25 + 0.5) = 11.
                                for (int k = tempprevpoint + (int) (0.75 * (float) lockstep + 0.5); k <= tempex + 1 - devrange; k++) {
                                    sumflags += linaccelflags[k];
                                }

                                if (sumflags != 0) {
                                    // With some flag present, walk back from devrange before the
                                    // peak to the latest flagged sample and put the stop there;
                                    // otherwise the stop goes at the current peak.
                                    int r = tempex + 1 - devrange;
                                    while (linaccelflags[r] == 0 && tempex + 1 - devrange - r <= 1.75 * stepdurtime[stepperwalk - 1]) // search back for the first heel strike within a time range
                                    {

                                        r--;
                                    }
                                    if (linaccelflags[r] == 1) {
                                        totalStops[i]++;
                                        numstops[i][totalStops[i] - 1] = r;
                                        stoptime[i][totalStops[i] - 1] = systime[r];

                                    } else {
                                        totalStops[i]++;
                                        numstops[i][totalStops[i] - 1] = tempex + 1;
                                        stoptime[i][totalStops[i] - 1] = systime[tempex + 1];
                                    }
                                } else {
                                    totalStops[i]++;
                                    numstops[i][totalStops[i] - 1] = tempex + 1;
                                    stoptime[i][totalStops[i] - 1] = systime[tempex + 1];
                                }
                            }
                        }

                        // When both slopes are at least 1.75 times those of the previous peak, the
                        // previous values are stored instead, so that one unusually strong peak
                        // does not raise the 35% bar for the peak two later.
                        if (stepperwalk > 1 && slopebef >= 1.75 * prevbef[1] && slopeaft >= 1.75 * prevaft[1]) {
                            slopebef = prevbef[1];
                            slopeaft = prevaft[1];
                        }

                        // Shift the two-deep histories: the older entry drops out and the current
                        // peak becomes the latest.
                        prevbef[0] = prevbef[1];
                        prevbef[1] = slopebef;
                        prevaft[0] = prevaft[1];
                        prevaft[1] = slopeaft;

                        prevacc[0][0] = prevacc[1][0];
                        prevacc[1][0] = tempex + 1;
                        prevacc[0][1] = prevacc[1][1];
                        prevacc[1][1] = filtzlin[tempex + 1];
                        polycount++;
                        // Durations run from the previous step, which may be an added step, to
                        // tempex; time durations are kept from the second accepted peak on.
                        stepduration[stepperwalk] = tempex - tempprevpoint;
                        if (stepperwalk >= 1) {
                            stepdurtime[stepperwalk] = systime[tempex] - systime[tempprevpoint];
                        }
                        tempprevpoint = tempex;
                        stepperwalk++;
                    }
                }


            }

            // The caller's distance is stored for every walkway; calcDistance later replaces the
            // last walkway's value.
            walkwaydistance[i] = distance;

            int steps = 0;
            // Step count is the number of flags from walkwaybegin up to walkwaystart, so it
            // includes steps added by the missed-step search.
            for (int j = walkwaybegin[i]; j < walkwaystart[i]; j++) {
                if (linaccelflags[j] != 0) {
                    steps = steps + linaccelflags[j];
                }
            }

            ResultData.steps[i] = steps;


            // Example: 10 m, 16 steps and 8 s give a step length of 0.625 m, 0.5 s per step, 1.25
            // m/s and 120 steps per minute.
            if (ResultData.steps[i] > 0) { // avoid division by zero
                float timewalkingl = timewalking;
                ResultData.stepLength[i] = distance / ResultData.steps[i];
                avgsteptime[i] = timewalkingl / ResultData.steps[i];

                if (timewalkingl > 0) {

                    ResultData.speed[i] = distance / timewalkingl;

                } else {
                    ResultData.speed[i] = 0;
                }

                if (avgsteptime[i] > 0) {
                    ResultData.cadence[i] = 60 / avgsteptime[i];
                } else {
                    ResultData.cadence[i] = 0;
                }

                // median step duration
                // At most 300 durations are copied and sorted, and the middle one is taken.
                int[] temp = Arrays.copyOf(stepduration, ResultData.steps[i] > 300 ? 300 : ResultData.steps[i]);
                Arrays.sort(temp);

                // Example: durations 25, 26, 24 and 27 sort to 24, 25, 26, 27, and index 4 × 0.5 =
                // 2 picks 26, the upper of the two middle values for an even count.
                int a = (int) (temp.length * 0.5);

                stepdurt[i] = temp[a];


            }
            // New arrays give the next walkway zeroed duration lists.
            stepduration = new int[MAXSTEPS];
            stepdurtime = new float[MAXSTEPS];
        }

        int window, start, end, maxindex, marker;
        boolean find;
        int glitch = 10; // range used to detect flat (clipped) acceleration around a step
        for (i = 0; i < ResultData.count; i++) {
            // Search half-width for the refinement: 20% of the median step duration, rounded.
            // Example: 26 samples gives (int)(5.2 + 0.5) = 5.
            window = (int) (0.2 * stepdurt[i] + 0.5);
            start = walkwaybegin[i];
            // end == 0 means no window is pending; a flag opens one, it is searched on the same
            // iteration, and end returns to 0.
            end = 0;
            maxindex = start;
            stepco = 0;
            for (tempex = walkwaybegin[i]; tempex < walkwaystart[i]; tempex++) {
                find = false;
                // A flag at or before maxindex, the last placed heel strike, is skipped, so
                // several flags inside one searched window produce one heel strike.
                if (linaccelflags[tempex] == 1 && end == 0 && tempex > maxindex) {
                    // Flags within 10 samples of either end of the data skip the flat-signal
                    // check, which reads from 10 samples before to 9 after the flag.
                    if (tempex <= datacount - glitch && tempex > glitch) {
                        for (int k = tempex - glitch + 2; k < tempex + glitch - 1; k++) {
                            float x2 = zlinaccel[k - 2], x1 = zlinaccel[k - 1], x4 = zlinaccel[k + 1];
                            float x3 = zlinaccel[k];
                            // Four equal raw z values in a row mark a flat stretch; the heel
                            // strike is then placed halfway between maxindex and the next flagged
                            // sample instead of at a maximum. Example: maxindex 100 and the next
                            // flag at 130 put it at 115.
                            if (tempex > maxindex && !find && x2 == x1 && x1 == x3 && x3 == x4) {
                                marker = tempex + 1;
                                while (marker < datacount && linaccelflags[marker] == 0) {
                                    marker++;
                                }
                                maxindex += (marker - maxindex) / 2;
                                heelstrikeflags[maxindex] = 1;
                                walkway[i].index[stepco] = maxindex;
                                walkway[i].time[stepco] = systime[maxindex];

                                // A stop recorded at this flag moves with it to the new position;
                                // entries 0 to totalStops are checked.
                                for (int n = 0; n <= totalStops[i]; n++) {
                                    if (tempex == numstops[i][n]) {
                                        numstops[i][n] = maxindex;
                                        stoptime[i][n] = systime[maxindex];
                                    }
                                }

                                stepco++;
                                find = true;
                            }

                        }
                    }

                    // The window end is clamped to walkwaystart when the flag lies within one
                    // window of it, otherwise it reaches window samples past the flag; the start
                    // is clamped to walkwaybegin the same way.
                    if (!find && tempex >= walkwaystart[i] - window && tempex > maxindex) {
                        end = walkwaystart[i];
                    } else {
                        end = tempex + window;
                    }

                    if (!find && tempex < walkwaybegin[i] + window && tempex > maxindex) {
                        start = walkwaybegin[i];
                    } else {
                        start = tempex - window;
                    }
                    maxindex = start;
                }


                if (end != 0) {
                    // search for maximum z within the window
                    if (!find) {
                        // The largest raw z in [start, end) becomes the heel strike, its flag
                        // moving each time a larger value appears.
                        counterh = start;
                        while (counterh <= end - 1) {
                            if (start == walkwaybegin[i] && walkwaybegin[i] != tempex - window) {
                                counterh++;
                                continue;
                            }
                            if (zlinaccel[counterh] > zlinaccel[maxindex]) {
                                heelstrikeflags[maxindex] = 0;
                                heelstrikeflags[counterh] = 1;
                                maxindex = counterh;
                            } else {
                                heelstrikeflags[maxindex] = 1;
                            }
                            counterh++;
                        }
                    }

                    if (!find) {
                        // The chosen maximum replaces the walkway entry at position stepco, so the
                        // list is rebuilt in order from the first heel strike.
                        heelstrikeflags[maxindex] = 1;

                        walkway[i].index[stepco] = maxindex;
                        walkway[i].time[stepco] = systime[maxindex];

                        for (int n = 0; n <= totalStops[i]; n++) {
                            if (tempex == numstops[i][n]) {
                                numstops[i][n] = maxindex;
                                stoptime[i][n] = systime[maxindex];
                            }
                        }

                        stepco++;
                    }
                    start = end;
                    end = 0;

                }

            }


        }
        // drop a weak last step
        if (stepco > 1 && stepco < MAXSTOPS && filtzlin[walkway[ResultData.count - 1].index[stepco - 1]] < 0.6 * filtzlin[walkway[ResultData.count - 1].index[stepco - 2]]) {
            // stepco here is the count from the last walkway. When its final heel strike has
            // filtered z below 60% of the one before, that step is cleared and the step count
            // lowered by one. Example: 1.2 against 2.5 is below 1.5, so it goes.
            heelstrikeflags[walkway[ResultData.count - 1].index[stepco - 1]] = 0;
            walkway[ResultData.count - 1].index[stepco - 1] = 0;
            walkway[ResultData.count - 1].leftright[stepco - 1] = 0;
            walkway[ResultData.count - 1].time[stepco - 1] = 0;
            walkway[ResultData.count - 1].MLacc[stepco - 1] = 0;

            ResultData.steps[ResultData.count - 1] = ResultData.steps[ResultData.count - 1] - 1;
        }

    }

    /*
     * Assigns each step to the left or right foot and corrects steps whose sides do not alternate.
     */
    public void leftRightSteps(float[] xaccel, float[] time_ms) {
        // windowStart and windowEnd bound the window in which the side-to-side peak of each step
        // is measured.
        int windowStart, windowEnd;
        // fcrude is the walkway's end sample, the bound of its last range.
        int fcrude;
        double wind;
        int windown = 0;
        int i, j, k;
        int strtcount;


        // First part: give every step a side and measure its side-to-side peak, one range between
        // stops at a time.
        for (i = 0; i < ResultData.count && i < WALKWAYNUM; i++) {
            int repstop;
            strtcount = 0;
            int beginwalk = walkwaybegin[i];
            int p; // end of the current range
            float wx1, wx2, wz1, wz2;
            // Example: a median of 26 samples gives windown = (int)(6.5 + 0.5) = 7. A walkway
            // whose median is 0 takes the previous walkway's value; otherwise windown keeps its
            // earlier value.
            if (stepdurt[i] != 0) {
                wind = 0.25 * stepdurt[i] + 0.5;
                windown = (int) wind;
            } else if (i > 0) {
                wind = 0.25 * stepdurt[i - 1] + 0.5;
                windown = (int) wind; // use the previous walkway's window
            }
            fcrude = walkwaystart[i];
            // Ranges run from the walkway beginning to each stop in turn and then to the walkway
            // end, so there are totalStops + 1 of them; with no stops there is one.
            if (totalStops[i] == 0) {
                repstop = 0;
            } else {
                repstop = totalStops[i];
            }
            p = walkwaybegin[i];
            for (k = 0; k <= repstop; k++)  // for each range between stops
            {
                if (totalStops[i] == 0 || k == repstop) {
                    p = fcrude;
                } else {
                    p = numstops[i][k];
                }

                // Takes the steps whose samples fall in the current range, in list order;
                // strtcount only grows, so each step is handled once.
                while (strtcount < MAXSTEPS && strtcount < ResultData.steps[i] && walkway[i].index[strtcount] >= beginwalk && walkway[i].index[strtcount] <= p) {
                    // The window spans windown samples on each side of the step, clamped to the
                    // range bounds.
                    if (walkway[i].index[strtcount] <= beginwalk + windown) {
                        windowStart = beginwalk;
                    } else {
                        windowStart = walkway[i].index[strtcount] - windown;
                    }

                    if (walkway[i].index[strtcount] >= p - windown) {
                        windowEnd = p;
                    } else {
                        windowEnd = walkway[i].index[strtcount] + windown;
                    }

                    // gradient is the slope of filtered x across the step from its two neighbours,
                    // or from samples 0 and 2 when the step is at sample 0.
                    if (walkway[i].index[strtcount] != 0) {
                        wx1 = filtxlin[walkway[i].index[strtcount] + 1];
                        wx2 = filtxlin[walkway[i].index[strtcount] - 1];
                        wz1 = walkway[i].index[strtcount] + 1;
                        wz2 = walkway[i].index[strtcount] - 1;

                    } else {
                        wx1 = filtxlin[walkway[i].index[strtcount] + 2];
                        wx2 = filtxlin[walkway[i].index[strtcount]];
                        wz1 = walkway[i].index[strtcount] + 2;
                        wz2 = walkway[i].index[strtcount];
                    }

                    float gradient = (wx1 - wx2) / (wz1 - wz2);
                    float tangcheck;
                    // tangcheck is devrange samples after the step, moved to lockstep inside the
                    // range near its ends; top and bottom are the line through filtered x at
                    // tangcheck with that slope, lockstep samples ahead and behind.
                    if (walkway[i].index[strtcount] + devrange + lockstep >= p) {
                        tangcheck = (float) (p - lockstep);
                    } else if (walkway[i].index[strtcount] + devrange - lockstep <= beginwalk) {
                        tangcheck = (float) (beginwalk + lockstep);
                    } else {
                        tangcheck = (float) (walkway[i].index[strtcount] + devrange);
                    }

                    float top = gradient * (tangcheck + lockstep) - (gradient * (tangcheck)) + filtxlin[(int) tangcheck];
                    float bottom = gradient * (tangcheck - lockstep) - (gradient * (tangcheck)) + filtxlin[(int) tangcheck];

                    // The side is the sign of the 1 Hz filtered x at the step: positive gives +1,
                    // which calcStrideParams counts as left, anything else gives -1 (right).
                    if (filtxlin[walkway[i].index[strtcount]] > 0) {
                        walkway[i].leftright[strtcount] = 1;
                    } else
                        walkway[i].leftright[strtcount] = -1;

                    if (strtcount > 6 && walkway[i].leftright[strtcount] == 0) {
                        if (walkway[i].index[strtcount - 3] >= beginwalk && walkway[i].leftright[strtcount - 1] == -1) {
                            walkway[i].leftright[strtcount] = 1;
                        } else if (walkway[i].index[strtcount - 3] >= beginwalk && walkway[i].leftright[strtcount - 1] == 1) {
                            walkway[i].leftright[strtcount] = -1;
                        }
                    }

                    // MLacc is the peak of raw x in the window in the direction of the side: the
                    // maximum for +1, the minimum for -1.
                    if (walkway[i].leftright[strtcount] == 1) {
                        float maxx2 = -9999;
                        for (j = windowStart; j <= windowEnd; j++) {
                            if (xaccel[j] > maxx2) {
                                maxx2 = xaccel[j];
                            }
                        }
                        walkway[i].MLacc[strtcount] = maxx2;
                    } else if (walkway[i].leftright[strtcount] == -1) {
                        float minx2 = 9999;
                        for (j = windowStart; j <= windowEnd; j++) {
                            if (xaccel[j] < minx2) {
                                minx2 = xaccel[j];
                            }
                        }
                        walkway[i].MLacc[strtcount] = minx2;
                    }
                    strtcount++;
                }
                // The next range starts where this one ended.
                beginwalk = p;
            }
        }

        int somang;
        int dplc;
        int repcheck = 0;
        // Second part: repairs sides so that neighbouring steps alternate; the second run works on
        // the sides left by the first.
        while (repcheck <= 1) // run the correction twice
        {
            for (i = 0; i < ResultData.count && i < WALKWAYNUM; i++) {
                strtcount = 0;
                int repstop;
                int beginwalk = walkwaybegin[i];
                int p, x, y;
                if (stepdurt[i] != 0) {
                    wind = 0.25 * stepdurt[i] + 0.5;
                    windown = (int) wind;
                } else if (i > 0) {
                    wind = 0.25 * stepdurt[i - 1] + 0.5;
                    windown = (int) wind;
                }
                fcrude = walkwaystart[i];
                if (totalStops[i] == 0) {
                    repstop = 0;
                } else {
                    repstop = totalStops[i];
                }
                p = walkwaybegin[i];
                for (k = 0; k <= repstop; k++) {
                    if (totalStops[i] == 0 || k == repstop) {
                        p = fcrude;
                    } else {
                        p = numstops[i][k];
                    }

                    // Steps are visited while the following step still lies inside the current
                    // range, so each comparison with strtcount + 1 stays within the range.
                    while (strtcount < MAXSTEPS && strtcount < ResultData.steps[i] - 1 && walkway[i].index[strtcount + 1] <= p) {
                        // steps without a side get the opposite side of the next step
                        if (strtcount < MAXSTEPS - 1 && walkway[i].leftright[strtcount] == 0 && walkway[i].index[strtcount] <= p && walkway[i].leftright[strtcount + 1] != 0) {
                            walkway[i].leftright[strtcount] = -walkway[i].leftright[strtcount + 1];

                            if (walkway[i].index[strtcount] <= beginwalk + windown) {
                                windowStart = beginwalk;
                            } else {
                                windowStart = walkway[i].index[strtcount] - windown;
                            }

                            if (walkway[i].index[strtcount] >= p - windown) {
                                windowEnd = p;
                            } else {
                                windowEnd = walkway[i].index[strtcount] + windown;
                            }
                            if (walkway[i].leftright[strtcount] == -1) {
                                float minx2 = 9999;
                                for (j = windowStart; j <= windowEnd; j++) {
                                    if (xaccel[j] < minx2) {
                                        minx2 = xaccel[j];
                                    }
                                }
                                walkway[i].MLacc[strtcount] = minx2;
                            } else {
                                float maxx2 = -9999;
                                for (j = windowStart; j <= windowEnd; j++) {
                                    if (xaccel[j] > maxx2) {
                                        maxx2 = xaccel[j];
                                    }
                                }
                                walkway[i].MLacc[strtcount] = maxx2;
                            }
                        }

                        // Two neighbours on the same side start a forward search for the first
                        // position x where steps x-1, x and x+1 alternate and none is unsided;
                        // from there sides are flipped backwards.
                        if (strtcount < MAXSTEPS - 1 && walkway[i].leftright[strtcount] == walkway[i].leftright[strtcount + 1]) // two consecutive steps on the same side
                        {
                            x = strtcount + 1;
                            dplc = 0;
                            while (x < MAXSTEPS && x < ResultData.steps[i] - 1 && walkway[i].index[x] <= p && dplc != 1) {

                                if (x < MAXSTEPS - 1 && (walkway[i].leftright[x - 1] == walkway[i].leftright[x] ||
                                        walkway[i].leftright[x] == walkway[i].leftright[x + 1] || walkway[i].leftright[x - 1] == 0)) {
                                    x += 1;
                                    continue;
                                }
                                if (x < MAXSTEPS - 1 && walkway[i].leftright[x - 1] != walkway[i].leftright[x] && walkway[i].leftright[x] != walkway[i].leftright[x + 1] && walkway[i].leftright[x - 1] != 0) // alternating sequence found
                                {
                                    // flip sides backwards until they alternate
                                    y = x - 1;
                                    // Each pass sets step y opposite to y+1 and y-1 opposite to y,
                                    // then re-measures the peak of y-1, moving back while y-1 and
                                    // y+1 still differ. Example: sides +1, +1, -1, +1 find x = 2,
                                    // then y = 1 gives -1, +1, -1, +1 and the loop ends at y = 0.
                                    while (y > 0 && y < MAXSTEPS - 1 && walkway[i].index[y - 1] >= beginwalk && walkway[i].leftright[y - 1] != walkway[i].leftright[y + 1]) {
                                        walkway[i].leftright[y] = -walkway[i].leftright[y + 1];
                                        walkway[i].leftright[y - 1] = -walkway[i].leftright[y];

                                        if (walkway[i].index[y - 1] <= beginwalk + windown) {
                                            windowStart = beginwalk;
                                        } else {
                                            windowStart = walkway[i].index[y - 1] - windown;
                                        }

                                        if (walkway[i].index[y - 1] >= p - windown) {
                                            windowEnd = p;
                                        } else {
                                            windowEnd = walkway[i].index[y - 1] + windown;
                                        }

                                        if (walkway[i].leftright[y - 1] == -1) {
                                            float minx2 = 9999;
                                            for (j = windowStart; j <= windowEnd; j++) {
                                                if (xaccel[j] < minx2) {
                                                    minx2 = xaccel[j];
                                                }
                                            }
                                            walkway[i].MLacc[y - 1] = minx2;
                                        } else {
                                            float maxx2 = -9999;
                                            for (j = windowStart; j <= windowEnd; j++) {
                                                if (xaccel[j] > maxx2) {
                                                    maxx2 = xaccel[j];
                                                }
                                            }
                                            walkway[i].MLacc[y - 1] = maxx2;
                                        }

                                        y--;
                                    }

                                    dplc = 1;
                                }
                            }


                            // somang is 2 × lockstep samples before the entry at position
                            // ResultData.steps[i], or beginwalk when that would be at or below 0.
                            if (walkway[i].index[ResultData.steps[i]] - 2 * lockstep <= 0) {
                                somang = beginwalk;
                            } else {
                                somang = walkway[i].index[ResultData.steps[i]] - 2 * lockstep;
                            }

                            // When the alternating step x lies at or after somang in time, the
                            // step after strtcount is set opposite to strtcount.
                            if (x < MAXSTEPS && (somang < DATA_SIZE) && walkway[i].index[x] != 0 && time_ms[walkway[i].index[x]] >= time_ms[somang]) {
                                if (walkway[i].index[strtcount] != 0) {
                                    walkway[i].leftright[strtcount + 1] = -walkway[i].leftright[strtcount];
                                }
                            }

                        }

                        strtcount++;
                    }

                    // A last step of the range that is still unsided takes the side opposite the
                    // one before it.
                    if (strtcount == ResultData.steps[i] - 1 && strtcount < MAXSTEPS && strtcount > 0 && walkway[i].leftright[strtcount] == 0) {
                        walkway[i].leftright[strtcount] = -walkway[i].leftright[strtcount - 1];
                    }
                    beginwalk = p;
                }
            }
            repcheck += 1;
        }
    }


    /*
     * CALCULATE STRIDE PARAMETERS FOR EACH WALKWAY
     */
    public void calcStrideParams(float[] time_ms, float[] xlin, float[] ylin, float[] zlin, float[] azimuth, float[] pitch, float[] roll, int datastart, int dataend) {
        int i, k, n, l;
        FloatBoxing minimumD = new FloatBoxing();
        float maximumD, maximumD2, maximumD3, minimumD2, minimumD3;
        int cadplotcounter = 0;
        // Totals across walkways are reset here, and the per-walkway result arrays below are
        // replaced with arrays of length ResultData.count, so values from an earlier run do not
        // remain.
        totalstrides = 0;
        rtotalsteps = 0;
        ltotalsteps = 0;
        ResultData.avgTilt = new float[ResultData.count];
        ResultData.sdTilt = new float[ResultData.count];
        ResultData.avgRotation = new float[ResultData.count];
        ResultData.sdRotation = new float[ResultData.count];
        ResultData.avgObliquity = new float[ResultData.count];
        ResultData.sdObliquity = new float[ResultData.count];
        ResultData.maxML = new float[ResultData.count];
        ResultData.maxAP = new float[ResultData.count];
        ResultData.apAvg = new float[ResultData.count];
        ResultData.apSd = new float[ResultData.count];
        maxRrange = new float[ResultData.count];
        maxOrange = new float[ResultData.count];
        maxvert = new float[ResultData.count];
        avgML = new float[ResultData.count];
        avgvert = new float[ResultData.count];
        sdML = new float[ResultData.count];
        sdvert = new float[ResultData.count];
        maxTrange = new float[ResultData.count];
        float sumD, deltacountD, meanD;
        for (i = 0; i < ResultData.count; i++) {
            stridecount[i] = 0;
            // extract stride timings
            for (k = 2; k < ResultData.steps[i]; k++) {
                // The test runs for each stop entry from 0 to totalStops; each entry that matches
                // neither step k nor step k-1 writes the stride and adds one to stridecount, so
                // with no stops a stride counts once unless one of its steps is at sample 0.
                for (n = 0; n <= totalStops[i]; n++) {
                    if (!(walkway[i].index[k] == numstops[i][n] || walkway[i].index[k - 1] == numstops[i][n])) {
                        // A stride is the time from step k-2 to step k, two steps apart, so both
                        // ends are on the same side when sides alternate. Example: steps at 1.0 s
                        // and 2.1 s give 1.1 s.
                        stridetime[i][k] = walkway[i].time[k] - walkway[i].time[k - 2];
                        stridecount[i]++;
                        // ranges for each stride from heelstrike to heelstrike
                        maximumD = -9999;
                        maximumD2 = -9999;
                        maximumD3 = -9999;
                        minimumD2 = 9999;
                        minimumD.value = 9999;
                        minimumD3 = 9999;
                        // Over the samples from step k-2 to step k, the spread of each integrated
                        // gyro angle is taken: y gives the roll range, x the tilt range and z the
                        // obliquity range.
                        for (l = walkway[i].index[k - 2]; l <= walkway[i].index[k]; l++) {
                            if (maximumD < intygyro[l]) {
                                maximumD = intygyro[l];
                            }

                            if (minimumD.value > intygyro[l]) {
                                minimumD.value = intygyro[l];
                            }

                            if (maximumD2 < intxgyro[l]) {
                                maximumD2 = intxgyro[l];
                            }

                            if (minimumD2 > intxgyro[l]) {
                                minimumD2 = intxgyro[l];
                            }

                            if (maximumD3 < intzgyro[l]) {
                                maximumD3 = intzgyro[l];
                            }

                            if (minimumD3 > intzgyro[l]) {
                                minimumD3 = intzgyro[l];
                            }
                        }
                        // Only strides below 60 fit the [WALKWAYNUM][WALKWAYNUM] range tables;
                        // later strides are counted but their ranges are not stored.
                        if (k < WALKWAYNUM) {
                            rollrange[k][i] = maximumD - minimumD.value;
                            tiltrange[k][i] = maximumD2 - minimumD2;
                            obliqrange[k][i] = maximumD3 - minimumD3;
                        }
                    }
                }
            }

            maximumD = 0;
            maximumD2 = 0;
            maximumD3 = 0;

            // Largest range of each kind over the stored strides of the walkway.
            for (k = 2; k < ResultData.steps[i] && k < WALKWAYNUM; k++) {
                if (maximumD < tiltrange[k][i]) {
                    maximumD = tiltrange[k][i];
                }
                if (maximumD2 < rollrange[k][i]) {
                    maximumD2 = rollrange[k][i];
                }
                if (maximumD3 < obliqrange[k][i]) {
                    maximumD3 = obliqrange[k][i];
                }
            }
            maxTrange[i] = maximumD;
            maxRrange[i] = maximumD2;
            maxOrange[i] = maximumD3;

            deltacountD = 0;
            sumD = 0;
            meanD = 0;

            // Sum and count of the nonzero tilt ranges; zero entries, such as strides touching a
            // stop, are left out of the count.
            for (k = 2; k < ResultData.steps[i] && k < WALKWAYNUM; k++) {
                if (tiltrange[k][i] != 0) {
                    sumD += tiltrange[k][i];
                    deltacountD++;
                }
            }

            float tilt = 0, rotation = 0, obliquity = 0;
            // Sums pitch, roll and azimuth over datastart..dataend for the mean angles written at
            // the end of the loop.
            for (l = datastart; l <= dataend; l++) {
                tilt += pitch[l];
                rotation += roll[l];
                obliquity += azimuth[l];
            }
            // avgTilt divides by steps - 2, counting strides whose range is zero, while meanD for
            // the deviation divides by the nonzero count only. Example: ranges 4, 6 and 0 give
            // avgTilt 10 / 3 = 3.33 and meanD 5.
            if (ResultData.steps[i] - 2 != 0) {
                ResultData.avgTilt[i] = sumD / (ResultData.steps[i] - 2);
                if (deltacountD != 0) {
                    meanD = sumD / deltacountD;
                }
            }

            deltacountD = 0;
            sumD = 0;
            for (k = 2; k < ResultData.steps[i] && k < WALKWAYNUM; k++) {
                if (tiltrange[k][i] != 0) {
                    sumD = (float) (sumD + Math.pow(tiltrange[k][i] - meanD, 2));
                    deltacountD++;
                }
            }

            // Sample deviation of the nonzero ranges about meanD; it stays 0 with fewer than two
            // of them or when they are all equal.
            if (sumD != 0 && deltacountD != 1 && deltacountD != 0) {
                ResultData.sdTilt[i] = (float) Math.sqrt(sumD / (deltacountD - 1));
            }

            deltacountD = 0;
            sumD = 0;
            meanD = 0;
            // Rotation uses the same two averages on the roll ranges.
            for (k = 2; k < ResultData.steps[i] && k < WALKWAYNUM; k++) {
                if (rollrange[k][i] != 0) {
                    sumD += rollrange[k][i];
                    deltacountD++;
                }
            }

            if (ResultData.steps[i] - 2 != 0) {
                ResultData.avgRotation[i] = sumD / (ResultData.steps[i] - 2);
                if (deltacountD != 0) {
                    meanD = sumD / deltacountD;
                }
            }
            deltacountD = 0;
            sumD = 0;
            for (k = 2; k < ResultData.steps[i] && k < WALKWAYNUM; k++) {
                if (rollrange[k][i] != 0) {
                    sumD = (float) (sumD + Math.pow(rollrange[k][i] - meanD, 2));
                    deltacountD++;
                }
            }

            if (sumD != 0 && deltacountD != 0 && deltacountD != 1) {
                ResultData.sdRotation[i] = (float) Math.sqrt(sumD / (deltacountD - 1));
            }

            // obliquity
            deltacountD = 0;
            sumD = deltacountD;
            meanD = 0;
            for (k = 2; k < ResultData.steps[i] && k < WALKWAYNUM; k++) {
                if (obliqrange[k][i] != 0) {
                    sumD += obliqrange[k][i];
                    deltacountD++;
                }
            }

            if (ResultData.steps[i] - 2 != 0) {
                ResultData.avgObliquity[i] = sumD / (ResultData.steps[i] - 2);
                if (deltacountD != 0) {
                    meanD = sumD / deltacountD;
                }
            }
            deltacountD = 0;
            sumD = deltacountD;
            for (k = 2; k < ResultData.steps[i] && k < WALKWAYNUM; k++) {
                if (obliqrange[k][i] != 0) {
                    sumD = (float) (sumD + Math.pow(obliqrange[k][i] - meanD, 2));
                    deltacountD++;
                }
            }

            if (sumD != 0 && deltacountD != 1 && deltacountD != 0) {
                ResultData.sdObliquity[i] = (float) Math.sqrt(sumD / (deltacountD - 1));
            }


            int rightcount, leftcount;
            leftsteps[i].lCount = rightsteps[i].rCount = leftcount = rightcount = 0;
            // Sides +1 go to the left list and -1 to the right list, keeping order; only the first
            // 200 steps are split, and unsided steps are left out.
            for (int t = 0; t < ResultData.steps[i] && t < MAXSTOPS; t++) {
                // split walkway steps into left and right steps
                if (walkway[i].leftright[t] == 1) {
                    leftsteps[i].index[leftcount] = walkway[i].index[t];
                    leftsteps[i].time[leftcount] = time_ms[walkway[i].index[t]];
                    leftsteps[i].MLacc[leftcount] = walkway[i].MLacc[t];
                    leftcount++;
                } else if (walkway[i].leftright[t] == -1) {
                    rightsteps[i].index[rightcount] = walkway[i].index[t];
                    rightsteps[i].time[rightcount] = time_ms[walkway[i].index[t]];
                    rightsteps[i].MLacc[rightcount] = walkway[i].MLacc[t];
                    rightcount++;
                }

            }
            // lCount is set one low, added to the running total, then incremented back, so lCount
            // ends as the number of left steps while ltotalsteps gains one less. Example: 8 left
            // steps give lCount 8 and add 7 to ltotalsteps.
            leftsteps[i].lCount = leftcount - 1;
            rightsteps[i].rCount = rightcount - 1;

            ltotalsteps += leftsteps[i].lCount++;
            rtotalsteps += rightsteps[i].rCount++;
            totalstrides += stridecount[i];

            // ML acceleration
            calcMeanStdev(xlin, walkwaybegin[i], walkwaystart[i], ResultData.maxML, minimumD, avgML, sdML, i);
            // vertical acceleration
            calcMeanStdev(ylin, walkwaybegin[i], walkwaystart[i], maxvert, minimumD, avgvert, sdvert, i);
            // AP acceleration
            calcMeanStdev(zlin, walkwaybegin[i], walkwaystart[i], ResultData.maxAP, minimumD, ResultData.apAvg, ResultData.apSd, i);

            cadplotcounter += ResultData.steps[i];
            // Each walkway iteration writes index 0, so the three averages of walkway 0 end as the
            // mean pitch, roll and azimuth over datastart..dataend. Example: 500 samples summing
            // to 1000 degrees of pitch give 2 degrees.
            ResultData.avgTilt[0] = tilt / (dataend - datastart + 1);
            ResultData.avgRotation[0] = rotation / (dataend - datastart + 1);
            ResultData.avgObliquity[0] = obliquity / (dataend - datastart + 1);
        }

    }

    /**
     * Variant of calcMeanStdev that writes maximum, mean and sample deviation into slot n of the
     * given arrays and the minimum into the box; the same rules for empty and single-sample ranges
     * apply.
     */
    private void calcMeanStdev(float[] array, int start, int end, float[] max, FloatBoxing min, float[] mean, float[] deviation, int n) {
        int i;
        min.value = 9999;
        max[n] = -9999;
        mean[n] = 0;
        deviation[n] = 0;
        float deltacountD = 0;
        float sumD = deltacountD;
        for (i = start; i <= end; i++) {
            if (array[i] > max[n]) {
                max[n] = array[i];
            }
            if (array[i] < min.value) {
                min.value = array[i];
            }
            sumD += array[i];
            deltacountD++;
        }
        if (deltacountD != 0) {
            mean[n] = sumD / deltacountD;
        }
        deltacountD = 0;
        sumD = deltacountD;
        for (i = start; i <= end; i++) {
            sumD = (float) (sumD + Math.pow(array[i] - mean[n], 2));
            deltacountD++;
        }
        if (deltacountD != 1 && deltacountD != 0) {
            deviation[n] = (float) Math.sqrt(sumD / (deltacountD - 1));
        }

    }

    /**
     * ALIGN RIGHT AND LEFT STEPS
     */
    public void strideStepTiming() {
        int locationtemp;
        boolean stopcode;
        int rstepstart, lstepstart;
        // For each walkway, a left step time is the time from the right heel strike just before a
        // left one to that left one; right step times are found the same way from the left list.
        for (int i = 0; i < ResultData.count; i++) {
            // When right[0] is the right step just before left[1] (right[1] comes after left[1] or
            // is 0), left[0] has no right step before it and pairing starts at left index 1.
            // Example: left at 0.6, 1.6, 2.6 s and right at 1.1, 2.1, 3.1 s start at 1.
            if (rightsteps[i].time[1] > leftsteps[i].time[1] && rightsteps[i].time[0] < leftsteps[i].time[1] || rightsteps[i].time[1] == 0 && rightsteps[i].time[0] < leftsteps[i].time[1]) {
                lstepstart = 1;
            } else {
                lstepstart = 0;
            }

            for (int k = lstepstart; k < leftsteps[i].lCount; k++) {
                stopcode = false;
                // locationtemp picks the right step for left step k: -1 uses right[k-1] when it is
                // the last right step before left[k], +1 uses right[k+1] when both right[k] and
                // right[k+1] come before it, otherwise 0 uses right[k]. Example: left[1] = 1.6 s
                // pairs with right[0] = 1.1 s for 0.5 s.
                if (k > 0 && rightsteps[i].time[k] > leftsteps[i].time[k] && rightsteps[i].time[k - 1] < leftsteps[i].time[k] || k > 0 && rightsteps[i].time[k] == 0 && rightsteps[i].time[k - 1] < leftsteps[i].time[k]) {
                    locationtemp = -1;
                } else if (k < rightsteps[i].rCount - 1 && rightsteps[i].time[k] < leftsteps[i].time[k] && rightsteps[i].time[k + 1] < leftsteps[i].time[k] && rightsteps[i].time[k + 1] != 0) {
                    locationtemp = 1;
                } else {
                    locationtemp = 0;
                }

                // If right[k-1] already comes after left[k], right[k-2] is used.
                if (k > 1 && rightsteps[i].time[k - 1] > leftsteps[i].time[k]) {
                    locationtemp = -2; // two right steps before one left
                }

                // Left steps recorded as stops get no step time.
                for (int n = 0; n <= totalStops[i]; n++) {
                    if (leftsteps[i].index[k] == numstops[i][n]) {
                        stopcode = true;
                    }
                }
                // Only positive intervals with a nonzero paired right time are stored; entries not
                // set keep their earlier value, 0 on the first run.
                if (leftsteps[i].time[k] != 0 && stopcode != true && leftsteps[i].time[k] - rightsteps[i].time[k + locationtemp] > 0) {
                    if (rightsteps[i].time[k + locationtemp] != 0) {
                        lsteptime[i][k] = leftsteps[i].time[k] - rightsteps[i].time[k + locationtemp];
                        lsteptimeind[i][k] = leftsteps[i].index[k];
                    }
                    // When pairing started at index 1, left[0] has no step time of its own and
                    // copies that of left[1]; in the example, 0.5 s.
                    if (lstepstart == 1 && lsteptime[i][0] == 0) {
                        lsteptime[i][0] = lsteptime[i][1];
                        lsteptimeind[i][0] = leftsteps[i].index[0];
                    }

                    for (int n = 0; n <= totalStops[i]; n++) {
                        if (totalStops[i] != 0 && k > 0 && leftsteps[i].index[k - 1] < numstops[i][n] && leftsteps[i].index[k] > numstops[i][n]) {
                        }
                    }
                }
            }

            // Right steps mirror the left side: pairing starts at index 1 when left[0] is the left
            // step just before right[1].
            if (rightsteps[i].time[1] < leftsteps[i].time[1] && leftsteps[i].time[0] < rightsteps[i].time[1] || leftsteps[i].time[1] == 0 && leftsteps[i].time[0] < rightsteps[i].time[1]) {
                rstepstart = 1;
            } else {
                rstepstart = 0;
            }

            for (int l = rstepstart; l < rightsteps[i].rCount; l++) {
                stopcode = false;

                if (l > 0 && rightsteps[i].time[l] < leftsteps[i].time[l] && leftsteps[i].time[l - 1] < rightsteps[i].time[l] || l > 0 && leftsteps[i].time[l] == 0 && leftsteps[i].time[l - 1] < rightsteps[i].time[l]) {
                    locationtemp = -1;
                } else if (l < leftsteps[i].lCount - 1 && rightsteps[i].time[l] > leftsteps[i].time[l] && leftsteps[i].time[l + 1] < rightsteps[i].time[l] && leftsteps[i].time[l + 1] != 0) {
                    locationtemp = 1;
                } else {
                    locationtemp = 0;
                }

                if (l > 1 && leftsteps[i].time[l - 1] > rightsteps[i].time[l]) {
                    locationtemp = -2;
                }

                for (int n = 0; n <= totalStops[i]; n++) {
                    if (rightsteps[i].index[l] == numstops[i][n]) {
                        stopcode = true;
                    }
                }

                if (rightsteps[i].time[l] != 0 && stopcode != true && rightsteps[i].time[l] - leftsteps[i].time[l + locationtemp] > 0) {
                    if (leftsteps[i].time[l + locationtemp] != 0) {
                        rsteptime[i][l] = rightsteps[i].time[l] - leftsteps[i].time[l + locationtemp];
                        rsteptimeind[i][l] = rightsteps[i].index[l];
                    }

                    if (rstepstart == 1 && rsteptime[i][0] == 0) {
                        rsteptime[i][0] = rsteptime[i][1];
                        rsteptimeind[i][0] = rightsteps[i].index[0];
                    }

                    for (int n = 0; n <= totalStops[i]; n++) {
                        if (totalStops[i] != 0 && l > 0 && rightsteps[i].index[l - 1] < numstops[i][n] && rightsteps[i].index[l] > numstops[i][n]) {
                        }
                    }
                }
            }
        }

        // merge left and right step times for the stride graph
        int x = 0, y = 0;
        // Only walkway 0 is merged: all its left and right heel strike times go into one array
        // sorted by time, kept as timeline2 for calcDistance.
        float[] timeline = new float[leftsteps[0].lCount + rightsteps[0].rCount];

        for (int a = 0; a < leftsteps[0].lCount; a++) {
            timeline[a] = leftsteps[0].time[a];
        }

        for (int b = 0; b < rightsteps[0].rCount; b++) {
            timeline[leftsteps[0].lCount + b] = rightsteps[0].time[b];
        }

        Arrays.sort(timeline);
        timeline2 = timeline;

        // The merged walkway-0 values replace those from the pairing loops: after sorting,
        // positions k and k-2 belong to the same side when sides alternate, and the side whose
        // first step comes second takes the odd positions. Example: right 0.5, left 1.0, right
        // 1.5, left 2.0 give right 1.5 - 0.5 = 1.0 at k = 2 and left 2.0 - 1.0 = 1.0 at k = 3.
        if (rightsteps[0].time[0] < leftsteps[0].time[0]) {
            rsteptime[0][0] = 0;
            for (int k = 2; k < timeline.length; k++) {
                if (k % 2 == 1) {
                    lsteptime[0][y] = timeline[k] - timeline[k - 2];
                    y++;
                } else if (k % 2 == 0) {
                    rsteptime[0][x] = timeline[k] - timeline[k - 2];
                    x++;
                }
            }
        } else {
            lsteptime[0][0] = 0;
            for (int k = 2; k < timeline.length; k++) {
                if (k % 2 == 0) {
                    lsteptime[0][y] = timeline[k] - timeline[k - 2];
                    y++;
                } else if (k % 2 == 1) {
                    rsteptime[0][x] = timeline[k] - timeline[k - 2];
                    x++;
                }
            }

        }

    }

    /**
     * Calculate left and right asymmetry, irregularity for left and right steps,
     * ML acceleration averages and step and stride time statistics
     */
    public void calcStats(float[] xlinaccel, float[] zlinaccel) {
        int i, j, k;
        float sumD, sumD2, meanD, meanD2;
        int deltacount;
        // Per walkway, asymmetry and irregularity run over the first min(lCount, rCount) step
        // times of each side.
        for (i = 0; i < ResultData.count; i++) {
            int numtimes;
            if (leftsteps[i].lCount < rightsteps[i].rCount) {
                numtimes = leftsteps[i].lCount;
            } else {
                numtimes = rightsteps[i].rCount;
            }

            sumD = 0;
            for (k = 0; k < numtimes; k++) {
                // Asymmetry of a pair is the absolute difference over the mean of both times.
                // Example: 0.55 s and 0.45 s give 0.10 / 0.50 = 0.2. Pairs with a zero time are
                // skipped but still counted in the average below.
                if (lsteptime[i][k] != 0 && rsteptime[i][k] != 0) {
                    LRasymmetry[i][k] = Math.abs(lsteptime[i][k] - rsteptime[i][k]) / ((lsteptime[i][k] + rsteptime[i][k]) / 2);
                    sumD += LRasymmetry[i][k];
                }
            }

            if (numtimes != 0) {
                meanD = sumD / numtimes;
                ResultData.avgAsymmetry[i] = meanD;
            } else {
                ResultData.avgAsymmetry[i] = 0;
            }

            sumD2 = 0;
            meanD2 = 0;
            sumD = 0;
            meanD = 0;
            // Irregularity is the sample standard deviation of each side's step times over the
            // same numtimes entries, zeros included; it is 0 with fewer than two pairs.
            for (k = 0; k < numtimes; k++) {
                sumD += lsteptime[i][k];
                sumD2 += rsteptime[i][k];
            }

            if (numtimes != 0) {
                meanD = sumD / numtimes;
                meanD2 = sumD2 / numtimes;
            }

            sumD2 = 0;
            sumD = 0;
            for (k = 0; k < numtimes; k++) {
                sumD = (float) (sumD + Math.pow(lsteptime[i][k] - meanD, 2));
                sumD2 = (float) (sumD2 + Math.pow(rsteptime[i][k] - meanD2, 2));
            }

            if (numtimes != 0 && numtimes != 1) {
                lirregularity[i] = (float) Math.sqrt(sumD / (numtimes - 1));
                rirregularity[i] = (float) Math.sqrt(sumD2 / (numtimes - 1));
            } else {
                lirregularity[i] = 0;
                rirregularity[i] = 0;
            }
        }

        // Mean and sample deviation of the side-to-side peaks for each side; with 0 or 1 step on a
        // side, its deviation is not written.
        for (i = 0; i < ResultData.count; i++) // ML acceleration per side
        {
            sumD2 = 0;
            sumD = 0;
            if (leftsteps[i].lCount != 0) {
                for (k = 0; k < leftsteps[i].lCount; k++) {
                    sumD += leftsteps[i].MLacc[k];
                }
                ResultData.leftAvg[i] = sumD / (leftsteps[i].lCount);
            }

            if (rightsteps[i].rCount != 0) {
                for (k = 0; k < rightsteps[i].rCount; k++) {
                    sumD2 += rightsteps[i].MLacc[k];
                }
                ResultData.rightAvg[i] = sumD2 / (rightsteps[i].rCount);
            }

            sumD2 = 0;
            sumD = 0;

            for (k = 0; k < leftsteps[i].lCount; k++) {
                sumD = (float) (sumD + Math.pow(leftsteps[i].MLacc[k] - ResultData.leftAvg[i], 2));
            }

            if (leftsteps[i].lCount - 1 != 0 && leftsteps[i].lCount - 1 != -1) {
                ResultData.leftSd[i] = (float) Math.sqrt(sumD / (leftsteps[i].lCount - 1));
            }

            for (k = 0; k < rightsteps[i].rCount; k++) {
                sumD2 = (float) (sumD2 + Math.pow(rightsteps[i].MLacc[k] - ResultData.rightAvg[i], 2));
            }

            if (rightsteps[i].rCount - 1 != 0 && rightsteps[i].rCount - 1 != -1) {
                ResultData.rightSd[i] = (float) Math.sqrt(sumD2 / (rightsteps[i].rCount - 1));
            }
        }

        // Right step times across all walkways give rsteps = [min, max, mean, sample deviation];
        // max starts at 0 and min at 99999, so with no right steps rsteps[0] stays 99999.
        float minL = 99999;
        deltacount = 0;
        sumD = 0;
        float maxL = 0;
        rsteps[3] = rsteps[2] = rstepsd = rstepmean = lsteps[3] = lsteps[2] = lstepsd = lstepmean = strides[3] = strides[2] = stridesd = stridemean = 0;
        for (i = 0; i < ResultData.count; i++) {
            for (k = 0; k < rightsteps[i].rCount; k++) {
                if (rsteptime[i][k] > maxL) {
                    maxL = rsteptime[i][k];
                }

                if (rsteptime[i][k] < minL) {
                    minL = rsteptime[i][k];
                }
                sumD += rsteptime[i][k];
                deltacount++;
            }
        }
        rstepmin = rsteps[0] = minL;
        rstepmaximum = rsteps[1] = maxL;

        if (deltacount != 0) {
            rstepmean = rsteps[2] = sumD / deltacount;
        }
        deltacount = 0;
        sumD = 0;
        for (i = 0; i < ResultData.count; i++) {
            for (k = 0; k < rightsteps[i].rCount; k++) {
                sumD = (float) (sumD + Math.pow(rsteptime[i][k] - rstepmean, 2));
                deltacount++;
            }
        }

        if (deltacount == 0 || deltacount == 1) {
            rsteps[3] = 0;
            rstepsd = 0;
        } else {
            rstepsd = rsteps[3] = (float) Math.sqrt(sumD / (deltacount - 1));
        }

        // left steps
        minL = 99099;
        deltacount = 0;
        sumD = 0;
        maxL = 0;

        for (i = 0; i < ResultData.count; i++) {
            for (k = 0; k < leftsteps[i].lCount; k++) {
                if (lsteptime[i][k] > maxL) {
                    maxL = lsteptime[i][k];
                }

                if (lsteptime[i][k] < minL) {
                    minL = lsteptime[i][k];
                }

                sumD += lsteptime[i][k];
                deltacount++;
            }
        }
        lstepmin = lsteps[0] = minL;
        lstepminimum = lsteps[1] = maxL;

        if (deltacount != 0) {
            lstepmean = lsteps[2] = sumD / deltacount;
        }
        deltacount = 0;
        sumD = 0;
        for (i = 0; i < ResultData.count; i++) {
            for (k = 0; k < leftsteps[i].lCount; k++) {
                sumD = (float) (sumD + Math.pow(lsteptime[i][k] - lstepmean, 2));
                deltacount++;
            }
        }

        if (deltacount == 0 || deltacount == 1) {
            lsteps[3] = 0;
            lstepsd = 0;
        } else {
            lstepsd = lsteps[3] = (float) Math.sqrt(sumD / (deltacount - 1));
        }

        // strides
        minL = 99999;
        deltacount = 0;
        sumD = 0;
        maxL = 0;
        for (i = 0; i < ResultData.count; i++) {
            // Stride statistics read stridetime[i][0..stridecount-1] of each walkway into
            // strides[].
            for (k = 0; k < stridecount[i]; k++) {
                if (stridetime[i][k] > maxL) {
                    maxL = stridetime[i][k];
                }

                if (stridetime[i][k] < minL) {
                    minL = stridetime[i][k];
                }

                sumD += stridetime[i][k];
                deltacount++;

            }
        }
        stridemin = strides[0] = minL;
        stridemax = strides[1] = maxL;

        if (deltacount != 0) {
            stridemean = strides[2] = sumD / deltacount;
        }
        deltacount = 0;
        sumD = 0;
        for (i = 0; i < ResultData.count; i++) {
            for (k = 0; k < stridecount[i]; k++) {
                sumD = (float) (sumD + Math.pow(stridetime[i][k] - stridemean, 2));
                deltacount++;
            }
        }

        if (deltacount == 1 || deltacount == 0) {
            strides[3] = 0;
            stridesd = 0;
        } else {
            stridesd = strides[3] = (float) Math.sqrt(sumD / (deltacount - 1));
        }

        // AP and ML acceleration statistics
        deltacount = 0;
        sumD2 = 0;
        sumD = 0;
        mlstats[3] = apstats[3] = mlstats[2] = apstats[2] = 0;
        // Over every sample of every walkway, apstats and mlstats get the lowest raw z and x, the
        // highest per-walkway maxAP and maxML from calcStrideParams, and the mean and deviation of
        // all samples. Entries 0 and 1 start from their earlier values, 0 on the first call, so
        // they only move outward from there.
        for (i = 0; i < ResultData.count; i++) {
            for (j = walkwaybegin[i]; j < walkwaystart[i]; j++) {
                if (zlinaccel[j] < apstats[0]) {
                    apstats[0] = zlinaccel[j];
                }
                sumD += zlinaccel[j];
                deltacount++;

                if (xlinaccel[j] < mlstats[0]) {
                    mlstats[0] = xlinaccel[j];
                }
                sumD2 += xlinaccel[j];

            }
            if (ResultData.maxAP[i] > apstats[1]) {
                apstats[1] = ResultData.maxAP[i];
            }
            if (ResultData.maxML[i] > mlstats[1]) {
                mlstats[1] = ResultData.maxML[i];
            }

        }

        if (deltacount != 0) {
            apstats[2] = sumD / deltacount;
            mlstats[2] = sumD2 / deltacount;
        }
        deltacount = 0;
        sumD2 = 0;
        sumD = 0;
        for (i = 0; i < ResultData.count; i++) {
            for (j = walkwaybegin[i]; j < walkwaystart[i]; j++) {
                sumD = (float) (sumD + Math.pow(zlinaccel[j] - apstats[2], 2));
                sumD2 = (float) (sumD2 + Math.pow(xlinaccel[j] - mlstats[2], 2));
                deltacount++;
            }
        }

        if (deltacount != 0 && deltacount != 1) {
            apstats[3] = (float) Math.sqrt(sumD / (deltacount - 1));
            mlstats[3] = (float) Math.sqrt(sumD2 / (deltacount - 1));
        }
    }


    /**
     * CALCULATE DISTANCE WALKED, STEP AND STRIDE TIMINGS
     * AND THE CADENCE PLOT
     */
    public void calcDistance(int data, float[] time_ms, float walkdistance) {
        int i, j, checkend;
        checkend = 0;
        // A local slowness shadows the field; it stays 1 unless an earlier stop-free walkway had
        // clearly shorter step times than the last, and then scales the last walkway's length.
        float slowness = 1;
        float avgleft1, avgright1, avgleft2, avgright2;
        avgleft1 = avgright1 = avgleft2 = avgright2 = 0;
        ResultData.cadenceCount = 0;
        stridecounter = rstepcounter = lstepcounter = 0;
        i = 2;

        // Searches backwards from walkway count-2 for the latest walkway without stops. With the
        // single walkway from identifyTurnWalkway, 2 <= -1 fails, the loop is skipped and slowness
        // stays 1.
        while (checkend == 0 && i <= ResultData.count - 2) {
            if (totalStops[ResultData.count - i] == 0) {
                checkend = ResultData.count - i;
                float sumRSteptime = 0, sumLSteptime = 0;
                if (ResultData.steps[ResultData.count - 1] > 1) {
                    // Averages, per side, the first half of the step times minus one for that
                    // walkway and for the last walkway. Example: 16 steps give (int)(8.5) - 1 = 7
                    // times.
                    for (j = 0; j < (int) (ResultData.steps[ResultData.count - i] * 0.5 + 0.5) - 1; j++) {
                        sumLSteptime += lsteptime[ResultData.count - i][j];
                        sumRSteptime += rsteptime[ResultData.count - i][j];
                    }

                    if (j != 0) {
                        avgleft1 = sumLSteptime / j;
                        avgright1 = sumRSteptime / j;
                    }

                    sumRSteptime = 0;
                    sumLSteptime = 0;
                    for (j = 0; j < (int) (ResultData.steps[ResultData.count - 1] * 0.5 + 0.5) - 1; j++) {
                        sumLSteptime += lsteptime[ResultData.count - 1][j];
                        sumRSteptime += rsteptime[ResultData.count - 1][j];
                    }

                    if (j != 0) {
                        avgleft2 = sumLSteptime / j;
                        avgright2 = sumRSteptime / j;
                    }

                    float leftslow = 0, rightslow = 0;
                    if (avgleft2 != 0) {
                        leftslow = avgleft1 / avgleft2;
                    }
                    if (avgright2 != 0) {
                        rightslow = avgright1 / avgright2;
                    }
                    // Slowness is the mean of the left and right ratios, used only below 0.9.
                    // Example: 0.5 s against 0.6 s on both sides gives 0.833, so the last walkway
                    // counts 83% of steps times step length.
                    if ((leftslow + rightslow) * 0.5 < 0.9) {
                        slowness = (float) ((leftslow + rightslow) * 0.5);
                    } else {
                        slowness = 1;
                    }

                } else {
                    slowness = 1;
                }
            } else {
                i += 1;
            }
        }

        if (ResultData.count > 0) {
            // Example: 16 steps, slowness 1 and step length 0.625 m give 10 m; with one walkway
            // the total is 0 × walkdistance + 10 = 10 m. Speed divides this by the time between
            // walkwaybegin and walkwaystart.
            float lastwalklength = ResultData.steps[ResultData.count - 1] * slowness * ResultData.stepLength[ResultData.count - 1];
            totaldistance = (ResultData.count - 1) * walkdistance + lastwalklength;
            walkwaydistance[ResultData.count - 1] = lastwalklength;
            if (time_ms[walkwaystart[ResultData.count - 1]] - time_ms[walkwaybegin[ResultData.count - 1]] > 0) {
                ResultData.speed[ResultData.count - 1] = lastwalklength / (time_ms[walkwaystart[ResultData.count - 1]] - time_ms[walkwaybegin[ResultData.count - 1]]);
            } else {
                ResultData.speed[ResultData.count - 1] = 0;
            }
        } else {
            ResultData.speed[0] = 0;
            walkwaydistance[0] = 0;
            totaldistance = 0;
        }


        int divk;
        // Concatenates per-side step times and ML peaks of every walkway into single lists in
        // walkway order, advancing the counters by lCount and rCount.
        for (i = 0; i < ResultData.count; i++) {
            sumI += ResultData.steps[i];
            for (j = 0; j < leftsteps[i].lCount; j++) {
                lsteptiming[lstepcounter + j] = lsteptime[i][j];
                lMLacc[lstepcounter + j] = leftsteps[i].MLacc[j];
            }
            lstepcounter += leftsteps[i].lCount;

            for (j = 0; j < rightsteps[i].rCount; j++) {
                rsteptiming[rstepcounter + j] = rsteptime[i][j];
                rMLacc[rstepcounter + j] = rightsteps[i].MLacc[j];
            }
            rstepcounter += rightsteps[i].rCount;

            // stridetime[0] is rewritten as the gaps between consecutive merged heel strikes of
            // walkway 0, starting with 0; this runs for every walkway and needs timeline2 from
            // strideStepTiming.
            stridetime[0][0] = 0;
            for (int a = 1; a < timeline2.length; a++) {
                stridetime[0][a] = timeline2[a] - timeline2[a - 1];
            }

            for (j = 0; j < stridecount[i]; j++) {
                stridetiming[stridecounter + j] = stridetime[i][j];
            }
            stridecounter += stridecount[i];

            // instantaneous cadence, with zero cadence points added at stops
            divk = 0;
            // Cadence point j sits at position cadenceCount + j - 1 + divk; each stop inserts two
            // zero points, one average step after the previous step and one 0.01 s before the stop
            // step, shifting later points by 2. Example: 0.5 s between steps gives 120 steps per
            // minute.
            for (j = 1; j < ResultData.steps[i] && j < MAXSTOPS; j++) {
                for (int n = 0; n <= totalStops[i]; n++) {
                    if (walkway[i].index[j] != numstops[i][n] && walkway[i].index[j] != 0 && walkway[i].time[j] - walkway[i].time[j - 1] != 0) {
                        instcadence[i][j] = (float) 60 / (walkway[i].time[j] - walkway[i].time[j - 1]);
                        ResultData.timeCadenceY[ResultData.cadenceCount + j - 1 + divk] = instcadence[i][j];
                        ResultData.timeCadenceX[ResultData.cadenceCount + j - 1 + divk] = walkway[i].time[j];
                        ResultData.walkwayEndTime[i] = walkway[i].time[j];
                    } else if (walkway[i].index[j] == numstops[i][n] && walkway[i].index[j] != 0) {
                        ResultData.timeCadenceX[ResultData.cadenceCount + j - 1 + divk] = walkway[i].time[j - 1] + avgsteptime[i];
                        ResultData.timeCadenceY[ResultData.cadenceCount + j - 1 + divk] = 0;
                        ResultData.timeCadenceX[ResultData.cadenceCount + j + divk] = (float) (walkway[i].time[j] - 0.01);
                        ResultData.timeCadenceY[ResultData.cadenceCount + j + divk] = 0;
                        ResultData.walkwayEndTime[i] = walkway[i].time[j];
                        divk += 2;
                    }
                }
            }

            // cadenceCount advances by steps - 1 plus the two points per stop.
            ResultData.cadenceCount = ResultData.cadenceCount + ResultData.steps[i] - 1 + divk;
        }


        float[] averagecad, medianfilter;
        averagecad = new float[MAXTOTALSTEPS];
        // averagecad[0] takes the second raw value.
        averagecad[0] = ResultData.timeCadenceY[1];

        // 5 point median filter, the last values are left unfiltered
        for (i = 2; i < ResultData.cadenceCount - 2; i++) {
            // The median of the five raw values centred on position i is stored one place earlier,
            // at i - 1, and only where the raw value at i - 1 is nonzero, so the zero points at
            // stops stay 0.
            if (ResultData.timeCadenceY[i - 1] != 0) {
                medianfilter = new float[5];
                System.arraycopy(ResultData.timeCadenceY, i - 2, medianfilter, 0, 5);
                Arrays.sort(medianfilter);
                averagecad[i - 1] = medianfilter[2];
            }
        }
        // The last two filtered positions take the last two raw values, keeping the same one-place
        // shift.
        if (ResultData.cadenceCount > 2) {
            averagecad[ResultData.cadenceCount - 3] = ResultData.timeCadenceY[ResultData.cadenceCount - 2];
            averagecad[ResultData.cadenceCount - 2] = ResultData.timeCadenceY[ResultData.cadenceCount - 1];
        }
        ResultData.timeCadenceY = averagecad;

        // The shift leaves one value fewer: with 10 raw points, positions 0 to 8 are filled and
        // the count becomes 9.
        ResultData.cadenceCount--;
    }

    /**
     * @return Error if failed, File Path if successfully saved
     */
    public String saveFunctionData() {
        // Returns the file path only after every line is written and the writer closed; any
        // IOException makes the method return "Error".
        String saved = "Error";
        File testDataFile;
        try {
            int i;
            testDataFile = createTestDataFile();

            FileOutputStream fos = new FileOutputStream(testDataFile);
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));

            String key = "dd MMM yyyy; EEE; HH:mm:ss";
            SimpleDateFormat keyFormat = new SimpleDateFormat(key);
            Date date = new Date();

            bw.write("TEST RESULTS:" + "," + "," + "FILE CREATE DATE: " + keyFormat.format(date));

            bw.newLine();
            bw.write("Total Distance (m) = " + String.valueOf(totaldistance));
            bw.newLine();
            // Total time comes from TimeRunnable.getTimeLap2; CalcAvgWalkVelocity passes its
            // beacon-based walking time to setTimeLap2.
            bw.write("Total time (s) = " + TimeRunnable.getTimeLap2());
            bw.newLine();

            bw.write("Number of steps, " + "Average Speed (m/s)" + ", " + "Average step length (m)" + "," + "Cadence (steps/min)" + ", " + "MaxAP Acceleration (m/s2)" + ", " + "MaxML Acceleration (m/s2)" + ", " + "Left Average Acceleration (m/s2)" + ", " + "Right Average Acceleration (m/s2)" + ", " + "Left SD Acceleration (m/s2)" + ", " + "Right SD Acceleration (m/s2)" + ", " + "Average AP Acceleration (m/s2)" + ", " + "SD AP Acceleration (m/s2)" + ", " + "Average Tilt Range (deg)" + ", " + "SD Tilt Range (deg)" + ", " + "Average Rotation Range (deg)" + ", " + "SD Rotation Range (deg)" + ", " + "Average Obliquity Range (deg)" + ", " + "SD Obliquity Range (deg)" + ", " + "Average Asymmetry");
            bw.newLine();

            // One row per walkway in the header's column order; every value passes through
            // makePositiveZero so no -0.0 appears.
            for (i = 0; i < ResultData.count; i++) {
                bw.write(String.valueOf(makePositiveZero(ResultData.steps[i])) + "," + String.valueOf(makePositiveZero(ResultData.speed[i])) + "," + String.valueOf(makePositiveZero(ResultData.stepLength[i])) + "," + String.valueOf(makePositiveZero(ResultData.cadence[i])) + "," + String.valueOf(makePositiveZero(ResultData.maxAP[i])) + "," + String.valueOf(makePositiveZero(ResultData.maxML[i])) + "," + String.valueOf(makePositiveZero(ResultData.leftAvg[i])) + "," + String.valueOf(makePositiveZero(ResultData.rightAvg[i])) + "," + String.valueOf(makePositiveZero(ResultData.leftSd[i])) + "," + String.valueOf(makePositiveZero(ResultData.rightSd[i])) + "," + String.valueOf(makePositiveZero(ResultData.apAvg[i])) + "," + String.valueOf(makePositiveZero(ResultData.apSd[i])) + "," + String.valueOf(makePositiveZero(ResultData.avgTilt[i])) + "," + String.valueOf(makePositiveZero(ResultData.sdTilt[i])) + "," + String.valueOf(makePositiveZero(ResultData.avgRotation[i])) + "," + String.valueOf(makePositiveZero(ResultData.sdRotation[i])) + "," + String.valueOf(makePositiveZero(ResultData.avgObliquity[i])) + "," + String.valueOf(makePositiveZero(ResultData.sdObliquity[i])) + "," + String.valueOf(makePositiveZero(ResultData.avgAsymmetry[i])));
                bw.newLine();

            }

            bw.newLine();
            bw.write("Time between left steps(s)");
            bw.newLine();

            // Each list is one CSV row with a comma after every value, lstepcounter or
            // rstepcounter long as set by calcDistance.
            for (i = 0; i < lstepcounter; i++) {
                bw.write(String.valueOf(makePositiveZero(lsteptiming[i])) + ",");
            }

            bw.newLine();
            bw.write("Maximum ML acceleration between left steps (m/s2)");
            bw.newLine();

            for (i = 0; i < lstepcounter; i++) {
                bw.write(String.valueOf(makePositiveZero(lMLacc[i])) + ",");
            }

            bw.newLine();
            bw.write("Time between right steps (s)");
            bw.newLine();

            for (i = 0; i < rstepcounter; i++) {
                bw.write(String.valueOf(makePositiveZero(rsteptiming[i])) + ",");
            }

            bw.newLine();
            bw.write("Maximum ML acceleration between right steps (m/s2)");
            bw.newLine();

            for (i = 0; i < rstepcounter; i++) {
                bw.write(String.valueOf(makePositiveZero(rMLacc[i])) + ",");
            }

            bw.newLine();
            bw.write("Stride Timing (s)");
            bw.newLine();

            // Stride timing prints stridetime[0][1..steps[0]-1], the gaps between consecutive
            // merged heel strikes of walkway 0 written by calcDistance.
            for (i = 1; i < ResultData.steps[0]; i++) {
                bw.write(String.valueOf(makePositiveZero(stridetime[0][i])) + ",");
            }

            bw.newLine();
            bw.write("Cadence for each step (steps/min)");
            bw.newLine();
            bw.write("Cadence,");

            // Cadence values and their times are written as two rows of equal length, cadenceCount
            // after the smoothing shift.
            for (i = 0; i < ResultData.cadenceCount; i++) {
                bw.write(String.valueOf(makePositiveZero(ResultData.timeCadenceY[i])) + ",");
            }

            bw.newLine();
            bw.write("Time,");

            for (i = 0; i < ResultData.cadenceCount; i++) {
                bw.write(String.valueOf(makePositiveZero(ResultData.timeCadenceX[i])) + ",");
            }

            bw.close();
        } catch (IOException e) {
            return saved;
        }

        saved = testDataFile.getAbsolutePath();

        return saved;
    }

    /**
     * Builds, without creating it, the path TEST_RESULTS_yyMMdd_HHmmss.csv in WalkTimer/TESTDATA
     * under the app's external files folder, making the folders if missing; the file itself
     * appears when saveFunctionData opens it for writing.
     */
    @SuppressLint("SimpleDateFormat")
    private File createTestDataFile() throws IOException {
        // create a time stamped csv file name
        String timeStamp = new SimpleDateFormat("yyMMdd_HHmmss").format(new Date());
        String testDataName = "TEST_RESULTS_" + timeStamp;

        File storageDir = new File(mActivity.getApplicationContext().getExternalFilesDir(null) + "/WalkTimer/TESTDATA");

        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File image = new File(storageDir + "/" + testDataName + ".csv");
        return image;
    }

    /**
     * Rounds half up to whole metres: 9.5 gives 10 and 9.4 gives 9.
     */
    public int getTotalDistance() {
        return totaldistance == 0 ? 0 : (int) (totaldistance + 0.5);
    }

    /**
     * Stores the raw readings of two beacons in ResultData, smooths both with the same
     * forward-backward second-order low-pass as filterData at 0.5 Hz with fs = 20, and passes the
     * smoothed traces to CalcAvgWalkVelocity. beaconCount must be at least 2, since indices 0 and
     * 1 are always written.
     */
    public void filterBeaconData(int[] firstBeaconmRssi, int[] secondBeaconmRssi, float[] timeData, int beaconCount, long[] firstBeacTimeStamp, long[] secondBeacTimeStamp) {
        ResultData.firstBeaconmRssi = firstBeaconmRssi;
        ResultData.beaconSystemTime = timeData;
        ResultData.beaconCount = beaconCount;
        ResultData.secondBeaconmRssi = secondBeaconmRssi;

        // coefficients of a Butterworth lowpass filter
        float fc = 0.5f;
        float fs = 20;

        // Example: tan(3.14159 × 0.025) is about 0.0787, and dividing by 0.802 gives Wc of about
        // 0.098 and a0 of about 0.0084.
        double Wc = Math.tan(fc / fs * 3.14159) / 0.802;

        float a0 = (float) ((Math.pow(Wc, 2)) / (1 + (Math.sqrt(2)) * Wc + (Math.pow(Wc, 2))));
        float a1 = 2 * a0;
        float a2 = a0;

        float b1 = (float) ((-2 * a0) + (a1 / (Math.pow(Wc, 2))));
        float b2 = (float) (1 - 2 * a0 - (a1 / (Math.pow(Wc, 2))));


        float[] firstFiltFirstBeac = new float[beaconCount];
        float[] firstFiltSecondBeac = new float[beaconCount];
        float[] filtFirstBeac = new float[beaconCount];
        float[] filtSecondBeac = new float[beaconCount];

        // The forward arrays start as the raw readings, whose first two entries seed the
        // recursion.
        for (int i = 0; i < beaconCount; i++) {
            firstFiltFirstBeac[i] = firstBeaconmRssi[i];
            firstFiltSecondBeac[i] = secondBeaconmRssi[i];
        }
        // forwards lowpass filtering
        for (int i = 0; i < 2; i++) {
            filtFirstBeac[i] = firstFiltFirstBeac[i];
            filtSecondBeac[i] = firstFiltSecondBeac[i];
        }

        for (int i = 2; i < beaconCount; i++) {
            firstFiltFirstBeac[i] = firstBeaconmRssi[i] * a0 + firstBeaconmRssi[i - 1] * a1 + firstBeaconmRssi[i - 2] * a2 + firstFiltFirstBeac[i - 1] * b1 + firstFiltFirstBeac[i - 2] * b2;
            filtFirstBeac[i] = firstFiltFirstBeac[i];

            firstFiltSecondBeac[i] = secondBeaconmRssi[i] * a0 + secondBeaconmRssi[i - 1] * a1 + secondBeaconmRssi[i - 2] * a2 + firstFiltSecondBeac[i - 1] * b1 + firstFiltSecondBeac[i - 2] * b2;
            filtSecondBeac[i] = firstFiltSecondBeac[i];
        }

        // backwards filtering
        for (int i = beaconCount - 3; i >= 0; i--) {
            filtFirstBeac[i] = firstFiltFirstBeac[i] * a0 + firstFiltFirstBeac[i + 1] * a1 + firstFiltFirstBeac[i + 2] * a2 + filtFirstBeac[i + 1] * b1 + filtFirstBeac[i + 2] * b2;

            filtSecondBeac[i] = firstFiltSecondBeac[i] * a0 + firstFiltSecondBeac[i + 1] * a1 + firstFiltSecondBeac[i + 2] * a2 + filtSecondBeac[i + 1] * b1 + filtSecondBeac[i + 2] * b2;
        }
        ResultData.filtFirstBeaconmRssi = filtFirstBeac;
        ResultData.filtSecondBeaconmRssi = filtSecondBeac;
        CalcAvgWalkVelocity(filtFirstBeac, filtSecondBeac, timeData, firstBeacTimeStamp, secondBeacTimeStamp);
    }

    public float getStartPoint() {
        return startPoint;
    }

    public float getEndPoint() {
        return endPoint;
    }

    /**
     * Finds when the walker passed each beacon, on the beacon clocks and on time_ms, and turns the
     * gap into a walking time and a speed over 6 m. Times are shifted so each series starts at 0,
     * and every array must be at least as long as filtFirstBeac.
     */
    private void CalcAvgWalkVelocity(float[] filtFirstBeac, float[] filtSecondBeac, float[] time_ms, long[] firstBeacTimeStamp, long[] secondBeacTimeStamp) {
        double[] filtFirstBeacTypeD = new double[filtFirstBeac.length];
        double[] filtSecondBeacTypeD = new double[filtSecondBeac.length];

        double[] firstBeacTimeStampTypeD = new double[firstBeacTimeStamp.length];
        double[] secondBeacTimeStampTypeD = new double[secondBeacTimeStamp.length];

        double[] time_ms_TypeD = new double[time_ms.length];

        for (int i = 0; i < filtFirstBeac.length; i++) {
            filtFirstBeacTypeD[i] = filtFirstBeac[i];
            filtSecondBeacTypeD[i] = filtSecondBeac[i];

            firstBeacTimeStampTypeD[i] = firstBeacTimeStamp[i] - firstBeacTimeStamp[0];
            secondBeacTimeStampTypeD[i] = secondBeacTimeStamp[i] - secondBeacTimeStamp[0];

            time_ms_TypeD[i] = time_ms[i] - time_ms[0];
        }

        double TS1, TS2, temTS, t1, t2, temt;

        // TS1 and TS2 are passing times on the beacon timestamps; t1 and t2 locate the same peaks
        // on time_ms.
        TS1 = CalcTimeAtBeacon(getMaxValueIndex(filtFirstBeac), filtFirstBeacTypeD, firstBeacTimeStampTypeD);
        TS2 = CalcTimeAtBeacon(getMaxValueIndex(filtSecondBeac), filtSecondBeacTypeD, secondBeacTimeStampTypeD);

        t1 = CalcTimeAtBeacon(getMaxValueIndex(filtFirstBeac), filtFirstBeacTypeD, time_ms_TypeD);
        t2 = CalcTimeAtBeacon(getMaxValueIndex(filtSecondBeac), filtSecondBeacTypeD, time_ms_TypeD);

        // Swapping puts the earlier passing first, so the walk time is positive whichever beacon
        // was reached first.
        if (TS2 <= TS1) {
            temTS = TS1;
            TS1 = TS2;
            TS2 = temTS;
        }
        if (t2 <= t1) {
            temt = t1;
            t1 = t2;
            t2 = temt;
        }

        startPoint = (float) TS1;
        endPoint = (float) TS2;
        // Beacon time differences divided by 1000 give the lap time handed to TimeRunnable; the
        // time_ms difference gives timelap. Example: t2 - t1 = 4800 gives 4.8, and 6 / 4.8 = 1.25
        // m/s.
        TimeRunnable.setTimeLap((float) (TS2 - TS1) / 1000.0f);
        float timelap = (float) (t2 - t1) / 1000.0f;
        avgWalkVelocity = 6.0f / timelap;    //UNITS: m/s

        // The beacon speed is written into every walkway slot, replacing what calcSteps or
        // calcDistance wrote if they ran earlier.
        for (int i = 0; i < ResultData.speed.length; i++) {
            ResultData.speed[i] = avgWalkVelocity;
        }
        TimeRunnable.setTimeLap2(timelap);

    }

    /**
     * Takes the region around the signal peak where filtered strength stays at or above 1.1 times
     * the peak, fits a cubic to it against time, and returns the timestamp of the sample where the
     * fitted curve is highest.
     */
    private double CalcTimeAtBeacon(int maxValueIndex, double[] filtBeac, double[] BeacTimeStamp) {
        int cutoffIndex1, cutoffIndex2;

        double[] TempBeacTimeStamp;
        double lowerLimit;
        int i;
        // For a negative peak such as -60 the limit is -66, so the region keeps readings up to 10%
        // weaker than the peak.
        lowerLimit = filtBeac[maxValueIndex] * 1.1;
        int j;
        // Walks left while readings stay at or above the limit; cutoffIndex1 is the first sample
        // of the region, and reaching index 0 stops the walk.
        for (i = maxValueIndex; filtBeac[i] >= lowerLimit; i--) {
            if (i <= 0) {
                break;
            }
        }
        cutoffIndex1 = i + 1;

        // Walks right the same way; cutoffIndex2 is the last sample of the region, and reaching
        // the last index stops the walk.
        for (i = maxValueIndex; filtBeac[i] >= lowerLimit; i++) {
            if (i >= filtBeac.length - 1) {
                break;
            }
        }
        cutoffIndex2 = i - 1;

        // Region times are measured from the first sample of the region; entries outside it stay
        // 0.
        TempBeacTimeStamp = new double[BeacTimeStamp.length];
        for (j = cutoffIndex1; j <= cutoffIndex2; j++) {
            TempBeacTimeStamp[j] = BeacTimeStamp[j] - BeacTimeStamp[cutoffIndex1];
        }

        // fit a cubic polynomial around the peak
        WeightedObservedPoints obs = new WeightedObservedPoints();
        for (j = cutoffIndex1; j <= cutoffIndex2; j++) {
            obs.add(TempBeacTimeStamp[j], filtBeac[j]);
        }

        // PolynomialCurveFitter.create(3) fits a degree-3 polynomial by least squares, returning
        // coefficients from the constant term up.
        PolynomialCurveFitter fitter = PolynomialCurveFitter.create(3);

        double[] coeff;
        coeff = fitter.fit(obs.toList());

        float[] CurveValues = new float[filtBeac.length];

        for (j = cutoffIndex1; j <= cutoffIndex2; j++) {
            CurveValues[j] = (float) (coeff[0] + coeff[1] * TempBeacTimeStamp[j] + coeff[2] * Math.pow(TempBeacTimeStamp[j], 2) + coeff[3] * Math.pow(TempBeacTimeStamp[j], 3));
        }

        // Samples outside the region, and any fitted value of exactly 0, become -1000, so they
        // cannot win when all fitted values are negative; getMaxValueIndex would otherwise start
        // from a 0 at index 0 and keep it.
        for (j = 0; j < CurveValues.length; j++) {
            if (CurveValues[j] == 0) {
                CurveValues[j] = -1000;
            }
        }
        int Temp = getMaxValueIndex(CurveValues);

        return BeacTimeStamp[Temp];
    }

    /**
     * Returns the index of the largest nonzero value, with index 0 as the starting candidate
     * whatever its value; ties keep the earlier index. Example: [-1000, -5, -3] gives 2, while [0,
     * -5, -3] gives 0.
     */
    private int getMaxValueIndex(float[] array) {
        int maxIndex = 0;
        float max = array[0];

        for (int i = 1; i < array.length; i++) {
            if (max < array[i] && array[i] != 0) {
                max = array[i];
                maxIndex = i;
            }
        }
        return maxIndex;
    }


}
