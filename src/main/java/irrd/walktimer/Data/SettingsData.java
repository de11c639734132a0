/*
 * Holds a static snapshot of the app's settings. setSettingsData reads each value from the given
 * SharedPreferences, and a missing key takes the default written beside it. The getters only
 * return what the last setSettingsData call stored. Before the first call they give Java's
 * defaults: false, 0 or null. windowsSize is fixed at 1 whatever the preferences say.
 */
package irrd.walktimer.Data;

import android.content.SharedPreferences;

public class SettingsData {

    // Variable Initialization

    // Booleans
    public static final boolean OFF = false;
    /**
     * ON and OFF name the two states of the boolean settings below.
     */
    public static final boolean ON = true;
    /**
     * CAMERA_FRONT and CAMERA_REAR match the cameraUnit value that setSettingsData stores.
     */
    public static final boolean CAMERA_FRONT = false;
    public static final boolean CAMERA_REAR = true;

    // Settings Booleans
    private static boolean logRawData;
    private static boolean logFeatureData;
    private static boolean logVideo;
    private static boolean cameraUnit;
    private static boolean GPS;
    private static boolean standCalibration;
    private static boolean automatedSpeech;
    private static boolean postData;
    private static boolean deleteFeatures;
    private static boolean deleteVideo;

    // Settings Integers
    private static int     windowsSize;

    // Settings Strings
    private static String  userName;
    private static String  rawDataFileName;
    private static String  featureDataFileName;

    /**
     * Must run before any getter is relied on; calling it again replaces every field with the
     * values currently in the preferences.
     */
    public static void setSettingsData(SharedPreferences settings) {
        userName                  = settings.getString("pre_user_name","");
        logRawData                = settings.getBoolean("pre_log_raw_data", true);
        rawDataFileName           = settings.getString("pre_raw_file_name", "");
        logFeatureData            = settings.getBoolean("pre_log_feature_data", true);
        featureDataFileName       = settings.getString("pre_feature_file_name", "");
        // Always set to 1 here; no preference key is read for it.
        windowsSize               = 1;
        logVideo                  = settings.getBoolean("pre_video", false);
        // True only when the stored string is exactly "rear", which is also the default. For
        // example, "front" or "Rear" gives false, the value of CAMERA_FRONT.
        cameraUnit                = settings.getString("pre_camera_unit", "rear").equals("rear");
        GPS                       = settings.getBoolean("pre_gps", true);
        standCalibration          = settings.getBoolean("pre_stand_calibration", true);
        automatedSpeech           = settings.getBoolean("pre_automated_speech", true);
        postData                  = settings.getBoolean("pre_post_data", true);
        deleteFeatures            = settings.getBoolean("pre_delete_features", true);
        deleteVideo               = settings.getBoolean("pre_delete_video", true);
    }

    // Getters
    public static String getUserName() {
        return userName;
    }

    public static boolean isLogRawData() {
        return logRawData;
    }

    public static String getRawDataFileName() {
        return rawDataFileName;
    }

    public static boolean isLogFeatureData() {
        return logFeatureData;
    }

    public static String getFeatureDataFileName() {
        return featureDataFileName;
    }

    public static int getWindowsSize() {
        return windowsSize;
    }

    public static boolean isLogVideo() {
        return logVideo;
    }

    /**
     * True means the rear camera, matching CAMERA_REAR.
     */
    public static boolean isCameraUnit() {
        return cameraUnit;
    }

    public static boolean isGPS() {
        return GPS;
    }

    public static boolean isStandCalibration() {
        return standCalibration;
    }

    public static boolean isAutomatedSpeech() {
        return automatedSpeech;
    }

    public static boolean isPostData(){
        return postData;
    }

    public static boolean isDeleteFeatures() {
        return deleteFeatures;
    }

    public static boolean isDeleteVideo() {
        return deleteVideo;
    }
}
