/*
 * Derives activity features and a label from one window of buffered sensor samples each time the
 * runnable is posted. The runnable reads linear acceleration, gravity and GPS speed from the
 * SensorsData arrays up to sensorIndex. It writes range sums, standard deviations, gravity
 * variance, moving averages and a variance slope into FeaturesData slot featureIndex, then
 * classificationTree labels that slot. The FeaturesData arrays act as a 50-slot ring, and
 * setBuffer's offsets c1..c4 let code reach earlier slots across the wrap. Each
 * startCalculatingFeature call posts exactly one computation.
 */
package irrd.walktimer.Threads;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;

import irrd.walktimer.CustomViews.Slider;
import irrd.walktimer.Data.FeaturesData;
import irrd.walktimer.Data.SensorsData;
import irrd.walktimer.Data.SettingsData;
import irrd.walktimer.R;

public class FeaturesDataRunnable {
	private Activity mActivity;
	private MediaPlayer soundMp;

	private int featureIndex;
	private int sensorIndex;
	/**
	 * Number of completed runs; it holds back the moving averages and the classification until
	 * enough earlier slots have been written.
	 */
	private int count;
	/**
	 * Wrap offsets: ck is 50 when featureIndex-k is negative and 0 otherwise, so featureIndex-k+ck
	 * always lands in 0..49.
	 */
	private int c1, c2, c3, c4;
	
	private Slider slider;
	//Calc feature
	private float activitySORThreshold;
	private float activitySDThreshold;
	private float activitySMAThreshold;
	
	private float standThreshold, lieThreshold;
	
	private float stairThreshold1, stairThreshold2;
	
	/**
	 * Label codes are shared by two groups: STAND equals IMMOBILE (1) and WALK equals MOBILE (4),
	 * so a stored MOBILE compares equal to WALK.
	 */
	private static final int IMMOBILE = 1;
	private static final int SIT = 2;
	private static final int LIE = 3;
	private static final int MOBILE = 4;

	private static final int STAND = 1;
	private static final int WALK = 4;	
	private static final int STAIRS = 5;
	private static final int SMALLMOVE = 6;

	/**
	 * Set to 1 when a flagged change ends in STAND with automated speech on; nothing here resets
	 * it.
	 */
	public static int STOPTEST=0;
	
	public FeaturesDataRunnable(Activity activity)
	{
	    mActivity = activity;
	    
	    slider = mActivity.findViewById(R.id.bar);
	    
		featureIndex = 0;
		count = 0;
		// With featureIndex 0 this sets all four offsets to 50, so the first run's back-references
		// read slots 49 down to 46.
		setBuffer();
		configuration();
		if(SettingsData.isLogFeatureData()){
		}
	}

	/**
	 * index is the number of samples to use in this window; the time stamp and GPS speed are read
	 * at index/2.
	 */
	public void startCalculatingFeature(int index) {
		sensorIndex = index;
		mHandler.postDelayed(calculateFeature, 0);
	}

	public void stopCalculatingFeature() {
		mHandler.removeCallbacks(calculateFeature);
		if(SettingsData.isLogFeatureData()){
		}
	}

	/**
	 * A Handler built without a Looper argument binds to the constructing thread's Looper, so the
	 * object must be created on a thread that has one.
	 */
	private Handler mHandler = new Handler();

	private Runnable calculateFeature = new Runnable() {
		public void run() {
			// The window's time is the sample at the midpoint, e.g. 100 samples gives
			// dataTime[50].
			FeaturesData.featureTime[featureIndex] = SensorsData.dataTime[sensorIndex/2];
			// Min and max start at element 0, which the loop then revisits with no effect; when
			// sensorIndex is 0 every range is 0 and the later divisions give NaN.
			float minXLinaccel = SensorsData.xLinaccel[0];
			float maxXLinaccel = SensorsData.xLinaccel[0];
			float minYLinaccel = SensorsData.yLinaccel[0];
			float maxYLinaccel = SensorsData.yLinaccel[0];
			float minZLinaccel = SensorsData.zLinaccel[0];
			float maxZLinaccel = SensorsData.zLinaccel[0];

			float sumXLinaccel = 0;
			float sumYLinaccel = 0;
			float sumZLinaccel = 0;

			float gravXSum = 0;
			float gravYSum = 0;
			float gravZSum = 0;		
			
			// Linear Accleration
			for (int i = 0; i < sensorIndex; i++) {
				if (SensorsData.xLinaccel[i] < minXLinaccel) {
					minXLinaccel = SensorsData.xLinaccel[i];
				}
				if (SensorsData.xLinaccel[i] > maxXLinaccel) {
					maxXLinaccel = SensorsData.xLinaccel[i];
				}
				if (SensorsData.yLinaccel[i] < minYLinaccel) {
					minYLinaccel = SensorsData.yLinaccel[i];
				}
				if (SensorsData.yLinaccel[i] > maxYLinaccel) {
					maxYLinaccel = SensorsData.yLinaccel[i];
				}
				if (SensorsData.zLinaccel[i] < minZLinaccel) {
					minZLinaccel = SensorsData.zLinaccel[i];
				}
				if (SensorsData.zLinaccel[i] > maxZLinaccel) {
					maxZLinaccel = SensorsData.zLinaccel[i];
				}
				sumXLinaccel += SensorsData.xLinaccel[i];
				sumYLinaccel += SensorsData.yLinaccel[i];
				sumZLinaccel += SensorsData.zLinaccel[i];
				
				gravXSum += SensorsData.xgrav[i];
				gravYSum += SensorsData.ygrav[i];
				gravZSum += SensorsData.zgrav[i];
			}
			
			// Sum of linear acceleration ranges
			FeaturesData.sumOfLinRanges[featureIndex] = (maxXLinaccel - minXLinaccel)
					+ (maxYLinaccel - minYLinaccel) + (maxZLinaccel - minZLinaccel);

			// Moving Average
			if(count>3)
				FeaturesData.simpleMovingAvg[featureIndex] = (FeaturesData.sumOfLinRanges[featureIndex]
					+ FeaturesData.sumOfLinRanges[featureIndex - 1 + c1] 
					+ FeaturesData.sumOfLinRanges[featureIndex - 2 + c2] 
					+ FeaturesData.sumOfLinRanges[featureIndex - 3 + c3])/ (float) (4);
			
			// Subtract Gravity
			float avgXGrav = gravXSum/sensorIndex;
			float avgYGrav = gravYSum/sensorIndex;
			float avgZGrav = gravZSum/sensorIndex;
			// Positive and large when gravity lies mostly on the Y axis; it is compared with
			// standThreshold 8 and lieThreshold -6.
			FeaturesData.diffToYGrav[featureIndex] = avgYGrav-avgXGrav-avgZGrav;

			// Standard Deviation
			float fTemp = standardDeviation(sumXLinaccel/sensorIndex, SensorsData.xLinaccel, sensorIndex);
			float fTemp2 = standardDeviation(sumYLinaccel/sensorIndex, SensorsData.yLinaccel, sensorIndex);
			float fTemp3 = standardDeviation(sumZLinaccel/sensorIndex, SensorsData.zLinaccel, sensorIndex);					
			FeaturesData.sumOfStdLin[featureIndex] = fTemp+fTemp2+fTemp3;
			
			// Gravity Accel Variance
			fTemp = standardDeviation(avgXGrav, SensorsData.xgrav, sensorIndex);
			fTemp2 = standardDeviation(avgYGrav, SensorsData.ygrav, sensorIndex);
			fTemp3 = standardDeviation(avgZGrav, SensorsData.zgrav, sensorIndex);	
			// Squaring each standard deviation turns this into a sum of per-axis variances.
			FeaturesData.sumOfGravVariance[featureIndex] = fTemp*fTemp + fTemp2*fTemp2 +fTemp3*fTemp3;
			
			// Moving Average
			if(count>4) {
				FeaturesData.simpleMovingAvgGravVariance[featureIndex] = (FeaturesData.sumOfGravVariance[featureIndex]
					+ FeaturesData.sumOfGravVariance[featureIndex - 1 + c1] 
					+ FeaturesData.sumOfGravVariance[featureIndex - 2 + c2] 
					+ FeaturesData.sumOfGravVariance[featureIndex - 3 + c3] 
					+ FeaturesData.sumOfGravVariance[featureIndex - 4 + c4])/ (float) (5);
				
				// The slope is 50 times the largest step among the last four variance values, e.g.
				// 0.1, 0.3, 0.2, 0.5 gives steps 0.2, 0.1, 0.3 and a slope of 15.
				float tempA = Math.abs(FeaturesData.sumOfGravVariance[featureIndex - 3 + c3] 
						- FeaturesData.sumOfGravVariance[featureIndex - 2 + c2]);
				float tempB = Math.abs(FeaturesData.sumOfGravVariance[featureIndex - 2 + c2] 
						- FeaturesData.sumOfGravVariance[featureIndex - 1 + c1]);
				float tempC = Math.abs(FeaturesData.sumOfGravVariance[featureIndex - 1 + c1] 
						- FeaturesData.sumOfGravVariance[featureIndex]);
				
				float tempDiff;
				if(tempA>tempB) tempDiff = tempA;
				else tempDiff= tempB;
				if(tempC>tempDiff) tempDiff = tempC;
				FeaturesData.simpleMovingAvgGravVarianceSlope[featureIndex] = 50*(tempDiff);
			}

			//GPS Speed Profile
			FeaturesData.sumGPSSpeed[featureIndex] = FeaturesData.sumGPSSpeed[featureIndex-1+c1] + SensorsData.gpsSpeed[sensorIndex/2];
					
			// Decision Tree Classification
			classificationTree();
			
			// Log Feature Data
			if(SettingsData.isLogFeatureData() && count>3){
			}
			
			// The order matters: advance, wrap at 50, and only then recompute the offsets the next
			// run will use.
			featureIndex++;
			resetFeatureIndex();
			setBuffer();
			count++;
		}
	};

	private void resetFeatureIndex() {
			if (featureIndex >= 50) {
				featureIndex = 0;			
			}	
	}
	
	// Offsets that wrap the previous indices around the 50-entry ring buffer
	private void setBuffer() {
		c1=0; c2=0; c3=0; c4=0;
		if (featureIndex-1 <0)
			c1 = 50;
		if (featureIndex-2 <0)
			c2 = 50;
		if (featureIndex-3 <0)
			c3 = 50;
		if (featureIndex-4 <0)
			c4 = 50;
		
	}

	/**
	 * Population deviation (divides by i, not i-1); with i 0 it returns NaN.
	 */
	private float standardDeviation(float avg, float[] numArray, int i) {
		double ret = 0;
		for (int j = 0; j < i; j++) {
			ret += ((numArray[j] - avg) * (numArray[j] - avg));
		}
		ret = Math.sqrt(ret / (i));
		return (float) ret;
	}

	/**
	 * Labels the current slot from its features and the activeCount, stage3 and changeState of up
	 * to three earlier slots, rewriting some earlier labels after the fact.
	 */
	private void classificationTree() {
		int m_CoS=0;
		int m_CoSWait=0;
		int m_activeCount;
		int m_stage1,m_stage2;

		//  Initialization of the Activity Count and Stages
		if (count > 3) {
			
			int mobileStrength = 0;
			
			// Activity Classification Algo *****************************************************************************
			if (FeaturesData.sumOfLinRanges[featureIndex] > (activitySORThreshold)) {
				mobileStrength++;
			}
			if (FeaturesData.sumOfStdLin[featureIndex] > (activitySDThreshold)) {
				mobileStrength++;
			}
			if (FeaturesData.simpleMovingAvg[featureIndex] > (activitySMAThreshold)) {
				mobileStrength++;
			}
			
			//AC-Stage1
			if(mobileStrength<3){
				// activeCount is a signed run length: negative for consecutive immobile windows,
				// positive for mobile ones, and it restarts at ±1 when the sign flips, e.g.
				// previous -2 followed by a mobile window gives 1.
				m_stage1 = IMMOBILE;
				if(FeaturesData.activeCount[featureIndex-1+c1]>0)
					m_activeCount = -1;
				else
					m_activeCount = FeaturesData.activeCount[featureIndex-1+c1]-1;
			}
			else{
				m_stage1 = MOBILE;
				if(FeaturesData.activeCount[featureIndex-1+c1]<0)
					m_activeCount = 1;
				else
					m_activeCount = FeaturesData.activeCount[featureIndex-1+c1]+1;
			}
			
			//Update Activity Count
			if ((m_activeCount== 1) && (FeaturesData.activeCount[featureIndex-1+c1]>-3)) {
				FeaturesData.stage1[featureIndex-3+c3]=FeaturesData.stage1[featureIndex-2+c2]
					=FeaturesData.stage1[featureIndex-1+c1] = MOBILE;
				m_activeCount = 4; 
				m_CoSWait =1;
			}
			else if(m_activeCount==1)
				m_CoSWait =2;
			
			if ((m_activeCount== -1) && (FeaturesData.activeCount[featureIndex-1+c1]<3)  ){
				FeaturesData.stage1[featureIndex-3+c3]=FeaturesData.stage1[featureIndex-2+c2]
					=FeaturesData.stage1[featureIndex-1+c1] = IMMOBILE;
				m_activeCount = -4;
				m_CoSWait =1;
			}
			else if(m_activeCount==-1)
				m_CoSWait =2;
			
			if(m_CoSWait ==2 && Math.abs(FeaturesData.activeCount[featureIndex-1+c1])==1){
				FeaturesData.stage1[featureIndex-2+c2] = FeaturesData.stage1[featureIndex-1+c1] = m_stage1;
				m_CoSWait =1;
			}
			if(m_CoSWait==2){
				m_CoS = 1;
			}

			// HHH-Stage2
				
				if(m_activeCount<0 && FeaturesData.activeCount[featureIndex-2+c2]<0){
					//Evaluate Orientation
					if (FeaturesData.diffToYGrav[featureIndex] >= (standThreshold))
						m_stage2 = STAND; //Standing
					else if (FeaturesData.diffToYGrav[featureIndex] <= (lieThreshold))
						m_stage2 = LIE; //Lying
					else
						m_stage2 = SIT; // Sitting
					
					// Small Movement
					if(m_stage2==STAND && mobileStrength>=2 && m_activeCount<-3 )
						m_stage2 = SMALLMOVE; 			
					
					//State changes from Immobile to Immobile,catch that in Sat, Lie and Stand
					if(FeaturesData.activeCount[featureIndex-2+c2]==-1 && 
							FeaturesData.changeState[featureIndex-2+c2]==1){ 					
						if(m_stage2==STAND){
							FeaturesData.stage3[featureIndex-1+c1]=FeaturesData.stage3[featureIndex-2+c2]=STAND;
						}
						else if (m_stage2==LIE) {
							FeaturesData.stage3[featureIndex-1+c1]=FeaturesData.stage3[featureIndex-2+c2]=LIE;
						   }
						else{
							FeaturesData.stage3[featureIndex-1+c1]=FeaturesData.stage3[featureIndex-2+c2]=SIT;
						}				
					}
				}
				else{
					
					// Mobile windows default to SMALLMOVE and become MOBILE (stored as 4, i.e.
					// WALK) when upright.
					m_stage2 = SMALLMOVE;
					// Walking
					if (FeaturesData.diffToYGrav[featureIndex] >= (standThreshold))
						m_stage2 = MOBILE; 
					
					// Stairs
					if(FeaturesData.stage3[featureIndex-1+c1]==WALK &&  FeaturesData.stage3[featureIndex-2+c2]==WALK &&
							m_activeCount>4 &&
							FeaturesData.simpleMovingAvgGravVarianceSlope[featureIndex-3+c3]<=0.5*(stairThreshold1) &&
							FeaturesData.simpleMovingAvgGravVarianceSlope[featureIndex]>=(stairThreshold1))
						m_stage2 = STAIRS;
					else if(FeaturesData.stage3[featureIndex-1+c1]==STAIRS && 
							FeaturesData.simpleMovingAvgGravVarianceSlope[featureIndex]>(stairThreshold2))
						m_stage2 = STAIRS;
				}
				
				//AC-PMT
				if(FeaturesData.stage3[featureIndex-1+c1]!=m_stage2 && FeaturesData.stage3[featureIndex-2+c2]!=m_stage2 ){
					m_CoS = 1;
				}
				
				// After a confirmed relabel the two previous stage3 slots take the new label too.
				if(m_CoSWait ==1){
					FeaturesData.stage3[featureIndex-1+c1] = FeaturesData.stage3[featureIndex-2+c2] = m_stage2;
				}
			
				//State changes from mobile to mobile, catch that in mobile and walk
				if (FeaturesData.changeState[featureIndex-2+c2] == 1 && SettingsData.isAutomatedSpeech()) {
						switch (m_stage2) {
						case STAND:
							STOPTEST = 1;
							break;
						case SIT:
							break;
						case LIE:
							break;
						case WALK:
							break;
						case SMALLMOVE:
							break;
						default:
							break;
						}
				}

		}
		else{
			// Warm-up windows get counts 0, -1, -2, -3, so the run looks immobile once
			// classification starts.
			m_activeCount =-featureIndex;
			m_stage1 = IMMOBILE;
			m_stage2 = STAND; //Standing
		}
		
		FeaturesData.stage1[featureIndex] = m_stage1;
		// stage2 folds STAIRS into WALK and SMALLMOVE into STAND; stage3 keeps the fine label.
		if(m_stage2 == STAIRS)
			FeaturesData.stage2[featureIndex] = WALK; 
		else if(m_stage2 ==SMALLMOVE) 
			FeaturesData.stage2[featureIndex] = STAND;
		else
			FeaturesData.stage2[featureIndex] = m_stage2;
		
		FeaturesData.stage3[featureIndex] = m_stage2;
		FeaturesData.activeCount[featureIndex] = m_activeCount;
		FeaturesData.changeState[featureIndex]  = m_CoS;
	}
	
	private void configuration() {
		activitySORThreshold = 1;
		activitySDThreshold = 1;
		activitySMAThreshold = 5;
		standThreshold = 8;
		lieThreshold = -6;

		stairThreshold1 = 10;
		stairThreshold2 = 0;
	}

	/**
	 * Releases any earlier player before creating one for the given raw resource id.
	 */
	private void playSounds(int sound) {
		stopAllSound();
		soundMp = MediaPlayer.create(mActivity, sound);
		soundMp.start();
	}

	private void stopAllSound() {
		if (soundMp != null) {
			soundMp.release();
		}
	}
	@SuppressWarnings("unused")
	private float[] butterWorth(int index, float[] approximationCoefficients){
		double fc = 2; //cut off frequency
		double samplingRate=50;
		double fs= samplingRate; //sampling rate
		double Pi=3.141592653;
		//order = 2
		double w=Math.tan(fc/fs*Pi)/0.802;//depending upon order of butterworth
		double k1=Math.sqrt(2)*w;
		double k2=w*w;
		double a0=k2/(1+k1+k2);
		double a1=2*a0;
		double a2=a0;
		double k3=a1/k2;
		double a[]={a0, a1, a2};
		double b[]={-2*a0+k3, 1-2*a0-k3};

		float[] filteredApproxCoeff = new float[index];
		float[] filteredApproxCoeff2 = new float[index];
		int start=0;
		int i;
			
		//Filtering
		System.arraycopy(approximationCoefficients, start, filteredApproxCoeff, start, index);
		for (i = 2; i < index; i++) {
			filteredApproxCoeff[i] = (float) (a[0]* approximationCoefficients[i] + a[1]*approximationCoefficients[i-1]
				+ a[2]*approximationCoefficients[i-2] + b[0]* filteredApproxCoeff[i-1] +
				b[1]*filteredApproxCoeff[i-2]);
		}
		System.arraycopy(filteredApproxCoeff, start, filteredApproxCoeff2, start, index);	
		// The backward pass starts at index-3, so the last two forward results pass through
		// unchanged.
		for (i = index-3; i >=0; i--) {
			filteredApproxCoeff2[i] = (float) (a[0]* filteredApproxCoeff[i] + a[1]*filteredApproxCoeff[i+1]
				+ a[2]*filteredApproxCoeff[i+2] + b[0]* filteredApproxCoeff2[i+1] +
				b[1]*filteredApproxCoeff2[i+2]);	
		}
		return filteredApproxCoeff2;
			
	}

}
