/*
 * Shows a running mm:ss timer in a text view while a test is on and keeps the end time and lap
 * values in static fields for other code to read. Each tick reposts itself on the handler with no
 * delay and checks static flags on SensorDataRunnable. When auto-stop has asked for a stop, the
 * tick clears that class's counters and acceleration buffers, resets the slider and sets testOn to
 * false, which ends the loop. The start time must come from System.nanoTime(), because elapsed
 * time is measured against that clock.
 */
package irrd.walktimer.Threads;

import android.app.Activity;
import android.os.Handler;
import android.widget.TextView;

import irrd.walktimer.CustomViews.Slider;
import irrd.walktimer.R;

public class TimeRunnable
{
    public static boolean testOn = false;
    private long startTime;
    private static int endMinutes;
    private static int endSeconds;
    private TextView indicator;
    private static float timeLap;
    private static float timeLap2;
    private Handler mHandler;
    private Slider slider;

    public TimeRunnable (Activity activity){

        indicator = activity.findViewById(R.id.indicator);
        // A no-argument Handler is bound to the looper of the thread that builds this object, so
        // ticks run on that thread.
        mHandler = new Handler();
        slider = activity.findViewById(R.id.bar);
    }

    private Runnable timeCounter = new Runnable(){
        @Override
        public void run() {
            // Integer division drops the fraction, so 90.7 s elapsed becomes 90 and shows as
            // 01:30.
            long elapsedSeconds = (System.nanoTime() - startTime)/1000000000;
            int minutes = (int) elapsedSeconds / 60;
            long seconds = elapsedSeconds % 60;

            if(SensorDataRunnable.autoStop && SensorDataRunnable.shouldStopTest){
                SensorDataRunnable.shouldStopTest = false;
                SensorDataRunnable.secondBeaconPostCounter = 0;
                SensorDataRunnable.firstBeaconPostCounter = 0;
                SensorDataRunnable.peakCounter = 0;
                SensorDataRunnable.zCounter = 0;
                SensorDataRunnable.zAccSD = new float[SensorDataRunnable.DATA_SIZE];
                SensorDataRunnable.zAcc = new float[SensorDataRunnable.DATA_SIZE];
                slider.setProgress(0);
                testOn = false;
            }

            // If testOn is false the runnable is not reposted, so the display keeps its last
            // value.
            if(testOn) {
                indicator.setText(String.format("%02d:%02d", minutes, seconds));
                mHandler.postDelayed(this, 0);
            }
        }

    };
    public void startCountingTime (long time){
        startTime=time;
        // The first tick keeps reposting itself only if testOn is already true when it runs.
        mHandler.postDelayed(timeCounter,0);
    }
    public void stopCountingTime (){
        // This uses the same formula as the tick, and the result is saved statically so the end
        // time can still be read after updates stop.
        long elapsedSeconds = (System.nanoTime() - startTime)/1000000000;
        int minutes = (int) elapsedSeconds / 60;
        long seconds = elapsedSeconds % 60;
        endMinutes = minutes;
        endSeconds = (int) seconds;
        mHandler.removeCallbacks(timeCounter);
    }
    public static int getEndMinutes (){
        return endMinutes;
    }
    public static int getEndSeconds(){
        return endSeconds;
    }

    public static void setEndMinutes(int minutes){
        endMinutes = minutes;
    }

    public static void setEndSeconds(int seconds){
        endSeconds = seconds;
    }

    public static void setTimeLap(float sec){
        timeLap = sec;
    }

    public static float getTimeLap(){
        return timeLap;
    }
    public static float getTimeLap2(){
        return timeLap2;
    }

    public static void setTimeLap2(float timeLap2) {
        TimeRunnable.timeLap2 = timeLap2;
    }
}
