/*
 * Runs the start and stop sequence of a walk test on a Handler. startWalkTest records a
 * System.nanoTime start and posts preparation. preparation reposts itself with no delay, showing a
 * holster prompt while sensors calibrate for 16 seconds. It then stops calibration, sets start and
 * beaconStart, and starts the time count and sensor data collection. stopWalkTest cancels
 * preparation, stops both runnables and handles the sounds.
 */
package irrd.walktimer.Threads;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import irrd.walktimer.R;

public class MainHandler implements Parcelable{

	private Activity mActivity;
	
	private Handler mHandler;
	
	private TimeRunnable timeRunnable;
	public SensorDataRunnable sensorDataRunnable;
	
	private TextView indicator;
	
	private MediaPlayer MPStart;
	private MediaPlayer MPStop;
	
	private boolean play;
	private boolean start;
	
	/**
	 * Static and public; true only from the end of preparation until stopWalkTest.
	 */
	public static boolean beaconStart;
	
	private long startTime;
	private long endTime;
	
	public MainHandler(Activity activity){		
		mActivity = activity;
		mHandler = new Handler();
		
		indicator = activity.findViewById(R.id.indicator);
		
		timeRunnable = new TimeRunnable(activity);
		sensorDataRunnable = new SensorDataRunnable(activity);
		
		play = false;
		start = false;
		beaconStart = false;
	}

	public void startWalkTest(long start){
		startTime=start;
		mHandler.postDelayed(preparation, 0);
		
		//Reset the stop flags of both feature calculators
		FeaturesDataRunnable.STOPTEST = 0;
		// Cleared here so a standing detection from an earlier test does not carry over.
		FeaturesDataRunnableInverse.STOPTEST = 0;
	}
	
	public boolean stopWalkTest(){
		mHandler.removeCallbacks(preparation);
		
		timeRunnable.stopCountingTime();			
		sensorDataRunnable.stopCollectingData();
		
		beaconStart=false;
		
		// If the start sound is still marked as playing, it is only silenced. Otherwise the stop
		// sound also plays. The return value tells whether preparation had finished.
		if(play){
			stopStartSound();
		}else{
			stopStartSound();
			playStopSound();
		}
		
		return start;
	}
	
	private Runnable preparation = new Runnable(){

		@Override
		public void run(){
									
			// Integer seconds since startWalkTest; the first 16 seconds are preparation.
			if(((System.nanoTime()-startTime)/1000000000)<16){
				start=false;
				beaconStart=false;
				
				// The play flag limits listener registration and calibration to the first pass.
				if(!play){
					playStartSound();
					sensorDataRunnable.registerListener();
					sensorDataRunnable.startCalibratingData();
				}
				
				indicator.setTextSize(TypedValue.COMPLEX_UNIT_PT, 17);
				indicator.setGravity(Gravity.CENTER);
				indicator.setText("Place in Holster");
								
				// Zero-delay repost, so the check polls until the deadline.
				mHandler.postDelayed(this, 0);
			}else{
				sensorDataRunnable.stopCalibratingData();
				
				start=true;
				beaconStart=true;
				
				stopStartSound();
				mHandler.removeCallbacks(this);	
				
				indicator.setTextSize(TypedValue.COMPLEX_UNIT_PT, 40);
				indicator.setText("00:00");
				
				//starting the time count & Sensor Data Recording
				timeRunnable.startCountingTime(System.nanoTime());				
				timeRunnable.testOn=true;			
				
				sensorDataRunnable.startCollectingData(System.nanoTime());				
			}
		}
		
	};
	
	private void playStartSound(){		
		stopStopSound();
		
		// Any earlier player is released before a new one is created, so only one start player is
		// held.
		if(MPStart==null){
			MPStart = MediaPlayer.create(mActivity, R.raw.start);
			MPStart.start();
		}else{
			MPStart.release();
			MPStart = MediaPlayer.create(mActivity, R.raw.start);
			MPStart.start();
		}
		
		play=true;
	}
	
	private void stopStartSound(){
		if(MPStart != null){
			MPStart.release();
		}		
		play=false;
	}
	
	private void playStopSound(){		
		if(MPStop==null){
			MPStop = MediaPlayer.create(mActivity, R.raw.stop);
			MPStop.start();
		}else{
			MPStop.release();
			MPStop = MediaPlayer.create(mActivity, R.raw.stop);
			MPStop.start();
		}
	}
	
	private void stopStopSound(){
		if(MPStop != null){
			MPStop.release();
		}		
	}
	
	
	// Parcelable Methods
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}	
	
	
}
