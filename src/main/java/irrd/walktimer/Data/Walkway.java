package irrd.walktimer.Data;

/**
 * Holds per-step index, side, medio-lateral acceleration and time for a walkway.
 *
 */
public class Walkway {
    /**
     * Each array holds one entry per step, so a walkway can record at most 1000 steps.
     */
    public static final int MAXSTEPS = 1000;
    public int[] index = new int[MAXSTEPS];
    public int[] leftright = new int[MAXSTEPS];
    public float[] MLacc = new float[MAXSTEPS];
    public float[] time = new float[MAXSTEPS];

}
