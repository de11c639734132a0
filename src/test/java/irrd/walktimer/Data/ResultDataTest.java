/*
 * JUnit checks of ResultData's static summaries and beacon calibration. clear() gives each test
 * new 60-slot steps, speed and maxML arrays and a zero cadence count. The first test fills three
 * walkways and checks the average, maximum and minimum triples. The second feeds five beacon
 * samples with a tied start and checks which ones calibrateBeacData keeps and how it rebases their
 * times.
 */
package irrd.walktimer.Data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class ResultDataTest {

    @Before
    public void clear() {
        ResultData.steps = new int[60];
        ResultData.speed = new float[60];
        ResultData.maxML = new float[60];
        ResultData.cadenceCount = 0;
    }

    @Test
    public void summariesCoverTheWalkwaysInUse() {
        ResultData.count = 3;
        ResultData.steps[0] = 12;
        ResultData.steps[1] = 1;
        ResultData.steps[2] = 9;
        ResultData.speed[0] = 1.5f;
        ResultData.speed[1] = 0.5f;
        ResultData.speed[2] = 1.0f;
        ResultData.speed[3] = 9f; // not in use
        ResultData.maxML[0] = 2;
        ResultData.maxML[1] = 8; // a walkway of one step is left out of the table values
        ResultData.maxML[2] = 4;
        ResultData.initialize();

        // Speed uses only count = 3 slots: (1.5 + 0.5 + 1.0) / 3 = 1.0, max 1.5, min 0.5; slot 3's
        // 9 is ignored.
        assertArrayEquals(new float[]{1.0f, 1.5f, 0.5f}, ResultData.speedAvgMaxMin, 1e-6f);
        // Walkway 1 has a single step, so maxML averages only 2 and 4, giving 3, 4 and 2; steps
        // totals 12 + 1 + 9 = 22 over all 60 slots, and its minimum 0 comes from an unused slot.
        assertArrayEquals(new float[]{3, 4, 2}, ResultData.maxMLAvgMaxMin, 1e-6f);
        // the steps summary averages over every slot
        assertArrayEquals(new float[]{22 / 60f, 12, 0}, ResultData.stepsAvgMaxMin, 1e-6f);
    }

    @Test
    public void calibrationDropsTheOpeningTieAndCountsSecondsFromTheKeptStart() {
        ResultData.refreshData();
        // Three samples share the opening time of 1000 ms; only the last of them is kept as the
        // start.
        float[] times = {1000, 1000, 1000, 1500, 2250};
        for (int i = 0; i < times.length; i++) {
            ResultData.beaconSystemTime[i] = times[i];
            ResultData.firstBeaconmRssi[i] = -60 - i;
            ResultData.filtSecondBeaconmRssi[i] = -70 - i;
        }
        ResultData.beaconCount = times.length;
        ResultData.calibrateBeacData();

        // Two of five samples are dropped, and times become seconds after the kept start: (1500 −
        // 1000) / 1000 = 0.5 and (2250 − 1000) / 1000 = 1.25; the RSSI arrays shift with them, -62
        // being the third sample's.
        assertEquals(3, ResultData.beaconCount);
        assertArrayEquals(new float[]{0, 0.5f, 1.25f}, ResultData.beaconSystemTime, 1e-6f);
        assertArrayEquals(new int[]{-62, -63, -64}, ResultData.firstBeaconmRssi);
        assertArrayEquals(new float[]{-72, -73, -74}, ResultData.filtSecondBeaconmRssi, 0);
    }
}
