package irrd.walktimer.Data;

public class Rightsteps {
    //the max array size for all previous processed data should probably equal the largest db
    // for data transfer, but that can be 15 minutes so there is a balance between storage
    // and not being able to recognize a step due to the array being full
    public final static int MAXSTEPS = 1000;

    public int[] index;
    public float []MLacc;
    public float []time;
    public int rCount;
    //constructor
    public Rightsteps(){
        index = new int[MAXSTEPS];          //current index
        MLacc = new float[MAXSTEPS];        //current ML acceleration
        time = new float[MAXSTEPS];         //current time
    }

}
