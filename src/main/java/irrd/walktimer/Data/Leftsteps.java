package irrd.walktimer.Data;

public class Leftsteps {
    //the max array size for all previous processed data should probably equal the largest db
    // for data transfer, but that can be 15 minutes so there is a balance between storage
    // and not being able to recognize a step due to the array being full
    public final static int MAXSTEPS = 1000;

    /**
     * Parallel arrays: slot k of index, MLacc and time describe the same step, with lCount giving
     * how many slots are used.
     */
    public int[] index;
    public float []MLacc;
    public float []time;
    /**
     * Starts at 0; must stay below MAXSTEPS or the next write overflows the arrays.
     */
    public int lCount;
    //constructor
    public Leftsteps(){
        index = new int[MAXSTEPS];          //current index
        MLacc = new float[MAXSTEPS];        //current ML acceleration
        time = new float[MAXSTEPS];         //current time
    }

}
