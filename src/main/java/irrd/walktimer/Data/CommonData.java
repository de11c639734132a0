/*
 * Holds one shared instance with walk time, walk length (25 until set), user name and raw-data
 * logging settings. getInstance creates that instance on its first call and returns the same one
 * afterwards, so every caller reads and writes the same values.
 */
package irrd.walktimer.Data;

public class CommonData {

    /**
     * Null until getInstance first runs.
     */
    private static CommonData mData;

    // Walk Time Data
    private float walkLength = 25;
    private long  walkTime;

    // Settings Data
    private String userName;
    private boolean logRawData;
    private String rawDataFileName;

    public static CommonData getInstance() {
        if(mData == null) {
            mData = new CommonData();
        }
        return mData;
    }

    /**
     * Private, so the shared instance can only be obtained through getInstance.
     */
    private CommonData() {

    }

    public void setWalkTime(long time) {
        this.walkTime = time;
    }

    public long getWalkTime() {
        return walkTime;
    }

    public void setWalkLength(float length) {
        this.walkLength = length;
    }

    public float getWalkLength() {
        return this.walkLength;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setLogRawData(boolean log) {
        this.logRawData = log;
    }

    public boolean getLogRawData() {
        return this.logRawData;
    }

    public void setRawDataFileName(String rawDataFileName) {
        this.rawDataFileName = rawDataFileName;
    }

    public String getRawDataFileName() {
        return this.rawDataFileName;
    }

}
