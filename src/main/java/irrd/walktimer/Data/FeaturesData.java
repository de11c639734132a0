package irrd.walktimer.Data;

/**
 * This class stores all the features calculated for the walk test.
 * Each feature is stored as a static array. The features can always be manually refreshed by
 * creating new arrays with the renewArray() method.
 */

public class FeaturesData {

    // Variable Initialization

    // Public
    public static final int DATA_SIZE = 50;          // Maximum size for feature data arrays
    /**
     * All arrays hold DATA_SIZE slots; code writing them must keep its index below 50.
     */
    public static       int[] featureTime       = new int[DATA_SIZE];          // Displays time signature for one second data packet [HHMMSS]
    public static float[] sumOfLinRanges        = new float[DATA_SIZE];        // Displays the sum of linear acceleration ranges from acceleration data X, Y, and Z
    public static float[] simpleMovingAvg       = new float[DATA_SIZE];        // Displays the simple moving average for the last 5 seconds of Disp_normAll (X, Y, and Z)
    public static float[] diffToYGrav           = new float[DATA_SIZE];        // Displays the difference between Linear Acceleration Y and Gravity Y
    public static float[] sumOfStdLin           = new float[DATA_SIZE];        // Displays the sum of standards of linear acceleration X, Y, and Z
    public static float[] sumOfGravVariance     = new float[DATA_SIZE];        // Displays the sum of linear acceleration variance X, Y, and Z
    public static float[] simpleMovingAvgGravVariance = new float[DATA_SIZE];  // Displays the simple moving average for the last 5 seconds of sumOfLinearVariance
    public static float[] simpleMovingAvgGravVarianceSlope = new float[DATA_SIZE];// Displays the simple moving average for the last 5 seconds of the slope sumOfLinearVariance for the last 5 seconds of original data
    public static float[] sumGPSSpeed           = new float[DATA_SIZE];        // Displays the sum of the total GPS grav X and Y

    // Children
    public static int[] activeCount   = new int[DATA_SIZE];       // Counts the number of times all thresholds have been reached
    public static int[] inactiveCount = new int[DATA_SIZE];     // Counts the inactive realtime data points with all attributes below renewThreshold
    /**
     * Same length as the other child arrays and replaced together with them by renewArray.
     */
    public static int[] stage1        = new int[DATA_SIZE];
    public static int[] stage2        = new int[DATA_SIZE];
    public static int[] stage3        = new int[DATA_SIZE];
    public static int[] changeState   = new int[DATA_SIZE];                         // Signals change in state (move to inactive or active)


    /**
     * Dropping old data and making arrays for new data
     *
     */
    public static void renewArray(){
        featureTime       = new int[DATA_SIZE];
        sumOfLinRanges    = new float[DATA_SIZE];
        simpleMovingAvg   = new float[DATA_SIZE];
        diffToYGrav       = new float[DATA_SIZE];
        sumOfStdLin       = new float[DATA_SIZE];
        sumOfGravVariance = new float[DATA_SIZE];
        simpleMovingAvgGravVariance = new float[DATA_SIZE];
        simpleMovingAvgGravVarianceSlope = new float[DATA_SIZE];
        sumGPSSpeed       = new float[DATA_SIZE];


        activeCount       = new int[DATA_SIZE];
        inactiveCount     = new int[DATA_SIZE];
        stage1            = new int[DATA_SIZE];
        stage2            = new int[DATA_SIZE];
        stage3            = new int[DATA_SIZE];
        changeState       = new int[DATA_SIZE];
    }



}
