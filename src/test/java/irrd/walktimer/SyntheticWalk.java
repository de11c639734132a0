package irrd.walktimer;

import android.app.Activity;

import irrd.walktimer.Functions.MainFunctionTask;

/**
 * Test data: a recording at 50 samples a second of a person who stands for pauseSeconds, then
 * walks at 2 steps a second, passing the first beacon 3 s and the second 9 s after the walk's
 * start (their RSSI, 20 samples a second, peaks then).
 */
public class SyntheticWalk {
    public static final float STEPS_PER_SECOND = 2, FIRST_PEAK = 3, SECOND_PEAK = 9;

    public final int count, beaconCount;
    public final float[] time, accelX, accelY, accelZ, azimuth, pitch, roll, gyroX, gyroY, gyroZ, linX, linY, linZ, beaconTime;
    public final int[] firstRssi, secondRssi;
    public final long[] firstStamp, secondStamp;

    public SyntheticWalk(float pauseSeconds, float walkSeconds) {
        // (pause + walk) × 50 samples a second, truncated: 12 s gives 600 samples.
        count = (int) ((pauseSeconds + walkSeconds) * 50);
        time = new float[count];
        accelX = new float[count];
        accelY = new float[count];
        accelZ = new float[count];
        azimuth = new float[count];
        pitch = new float[count];
        roll = new float[count];
        gyroX = new float[count];
        gyroY = new float[count];
        gyroZ = new float[count];
        linX = new float[count];
        linY = new float[count];
        linZ = new float[count];
        for (int i = 0; i < count; i++) {
            // Times start one sample period in, at 0.02 s, not at 0.
            time[i] = (i + 1) * 0.02f;
            double walked = time[i] - pauseSeconds;
            if (walked > 0) {
                // Vertical swings peak twice a second, one per step; sideways once a second, one
                // per stride.
                linY[i] = linZ[i] = (float) (2 * Math.sin(2 * Math.PI * STEPS_PER_SECOND * walked));
                linX[i] = (float) Math.sin(Math.PI * STEPS_PER_SECOND * walked);
            } else {
                linY[i] = -0.05f; // a standing person's small offset
            }
            // Raw acceleration is a fixed gravity share (0.5, 9.7, 1.2) plus the linear part.
            accelX[i] = 0.5f + linX[i];
            accelY[i] = 9.7f + linY[i];
            accelZ[i] = 1.2f + linZ[i];
            azimuth[i] = 90;
        }
        // 20 beacon rows a second: 12 s gives 240.
        beaconCount = (int) ((pauseSeconds + walkSeconds) * 20);
        // Only the first beaconCount cells are filled; the rest stay 0.
        beaconTime = new float[count];
        firstRssi = new int[beaconCount];
        secondRssi = new int[beaconCount];
        firstStamp = new long[beaconCount];
        secondStamp = new long[beaconCount];
        for (int j = 0; j < beaconCount; j++) {
            // Times and stamps both step 50 ms, matching 20 rows a second.
            beaconTime[j] = 5000 + j * 50;
            firstStamp[j] = secondStamp[j] = 70000 + j * 50;
            double walked = j / 20.0 - pauseSeconds;
            // A bump from -80 dBm far off to -50 dBm at the peak; 1 s away it gives -80 + 30 ×
            // e^-1, about -69 dBm.
            firstRssi[j] = (int) Math.round(-80 + 30 * Math.exp(-Math.pow(walked - FIRST_PEAK, 2)));
            secondRssi[j] = (int) Math.round(-80 + 30 * Math.exp(-Math.pow(walked - SECOND_PEAK, 2)));
        }
    }

    /** Hands the recording to the analysis as the end of a live walk test does. */
    public void analyse(Activity mainActivity, float walkwayLength) {
        // The String array holds count nulls.
        new MainFunctionTask(mainActivity).execute(count, new String[count], time, accelX, accelY, accelZ, azimuth, pitch, roll,
                gyroX, gyroY, gyroZ, linX, linY, linZ, firstRssi, secondRssi, beaconTime, beaconCount, firstStamp, secondStamp, walkwayLength);
    }
}
