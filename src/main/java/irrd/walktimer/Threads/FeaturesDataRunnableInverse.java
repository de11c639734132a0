/*
 * Computes one row of activity features each time the posted runnable runs, from the first
 * sensorIndex samples in the SensorsData arrays: ranges and standard deviations of linear
 * acceleration, averaged gravity, gravity variance, moving averages and a running GPS speed total.
 * Each row goes into a 50-entry ring of FeaturesData arrays. classificationTree then labels the
 * row in stages: mobile or immobile, then a posture or walk type, then a smoothed label. The
 * runnable does not repost itself, so each startCalculatingFeature call yields one row. Look-back
 * reads use featureIndex-k+ck, where setBuffer keeps the ck offsets matching the current
 * featureIndex.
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

public class FeaturesDataRunnableInverse {
	
	/**
	 * Stage codes share numbers across stages: IMMOBILE equals STAND and MOBILE equals WALK, so
	 * stage arrays compare equal across stages.
	 */
	private static final int MOBILE=4;
	private static final int IMMOBILE=1;	
	private static final int SIT=2;
	private static final int STAND=1;
	private static final int LIE=3;
	private static final int WALK=4;
	private static final int STAIRS=5;
	private static final int SMALLMOVE=6;
	
		
	/**
	 * Static and public so MainHandler can reset it between tests; set to 1 when a standing state
	 * is announced.
	 */
	public static int STOPTEST=0;
	
	private Activity mActivity;
	private Handler mHandler;	
	private MediaPlayer soundMp;	
	
	private Slider slider;
	
	//current framework
	private int featureIndex;
	private int sensorIndex;
	
	private int c1;
	private int c2;
	private int c3;
	private int c4;
	
	/**
	 * Number of rows computed so far; it gates the moving averages and classification until enough
	 * history exists.
	 */
	private int count;
	
	// thresholds for Stage 1
	private float activitySORThreshold;
	private float activitySDThreshold;
	private float activitySMAThreshold;
	
	// threshold for Stage 2
	private float standThreshold;
	private float lieThreshold;
	
	// thresholds for Dynamic Stage Identifier
	private float stairThreshold1;
	private float stairThreshold2;	
	
	
	public FeaturesDataRunnableInverse(Activity activity){
		mActivity=activity;		
		mHandler = new Handler();		
		
		//Retrieve the slider
		slider=mActivity.findViewById(R.id.bar);
		
		featureIndex=0;
		count=0;
		
		setBuffer();
		
		configuration();
		
		if(SettingsData.isLogFeatureData()){
		}
	}	
		
	/**
	 * index is the number of samples to read from the SensorsData arrays and must be positive.
	 */
	public void startCalculatingFeature(int index){
		sensorIndex=index;
		mHandler.postDelayed(calculateFeature, 0);
	}
		
	public void stopCalculatingFeature(){
		mHandler.removeCallbacks(calculateFeature);
		
		if(SettingsData.isLogFeatureData()){
		}
	}
	
	private Runnable calculateFeature = new Runnable(){
		
		@Override
		public void run(){
			
			float fTemp, fTemp1, fTemp2;
			float xmaxLin,xminLin;
			float ymaxLin,yminLin;
			float zmaxLin,zminLin;
			float avgX,avgY,avgZ;	
			
			// Stamps the row with the time of the middle sample of the window.
			FeaturesData.featureTime[featureIndex] = SensorsData.dataTime[sensorIndex/2];
			
			// Min and max start from sample 0, so the loop compares against a real value rather
			// than zero.
			xmaxLin=SensorsData.xLinaccel[0];
			xminLin=SensorsData.xLinaccel[0];
			ymaxLin=SensorsData.yLinaccel[0];
			yminLin=SensorsData.yLinaccel[0];
			zmaxLin=SensorsData.zLinaccel[0];
			zminLin=SensorsData.zLinaccel[0];
			
			float sumXLin=0,sumYLin=0,sumZLin=0;
			float sumXGrav=0,sumYGrav=0,sumZGrav=0;
			
			for(int i=0; i<sensorIndex; i++){
				if(SensorsData.xLinaccel[i]<xminLin){ xminLin=SensorsData.xLinaccel[i]; }
				if(SensorsData.xLinaccel[i]>xmaxLin){ xmaxLin=SensorsData.xLinaccel[i]; }
				if(SensorsData.yLinaccel[i]<yminLin){ yminLin=SensorsData.yLinaccel[i]; }
				if(SensorsData.yLinaccel[i]>ymaxLin){ ymaxLin=SensorsData.yLinaccel[i]; }
				if(SensorsData.zLinaccel[i]<zminLin){ zminLin=SensorsData.zLinaccel[i]; }
				if(SensorsData.zLinaccel[i]>zmaxLin){ zmaxLin=SensorsData.zLinaccel[i]; }
				
				sumXLin+=SensorsData.xLinaccel[i];
				sumYLin+=SensorsData.yLinaccel[i];
				sumZLin+=SensorsData.zLinaccel[i];
				
				// The x and z gravity sums are negated, so avgX and avgZ hold negated means; the
				// calls below pass -avgX and -avgZ to undo this.
				sumXGrav+=-SensorsData.xgrav[i];
				sumYGrav+=SensorsData.ygrav[i];
				sumZGrav+=-SensorsData.zgrav[i];
			}
			
			FeaturesData.sumOfLinRanges[featureIndex]=(xmaxLin-xminLin)
					+(ymaxLin-yminLin)+(zmaxLin-zminLin);
			
			// Needs three earlier rows. Example: at featureIndex 1, c2 is 50, so featureIndex-2+c2
			// reads slot 49.
			if(count>3){
				FeaturesData.simpleMovingAvg[featureIndex]=(FeaturesData.sumOfLinRanges[featureIndex]
						+FeaturesData.sumOfLinRanges[featureIndex-1+c1]
						+FeaturesData.sumOfLinRanges[featureIndex-2+c2]
						+FeaturesData.sumOfLinRanges[featureIndex-3+c3]
						)/4 ;
			}
			
			// Float division, so a sensorIndex of 0 yields NaN averages.
			avgX=sumXGrav/sensorIndex;
			avgY=sumYGrav/sensorIndex;
			avgZ=sumZGrav/sensorIndex;	
			
			// Because avgX and avgZ are negated, this equals the sum of the true x, y and z
			// gravity means.
			FeaturesData.diffToYGrav[featureIndex] = avgY-avgX-avgZ;
			
			fTemp=standardDeviation((float)(sumXLin/sensorIndex),SensorsData.xLinaccel,sensorIndex);
			fTemp1=standardDeviation((float)(sumYLin/sensorIndex),SensorsData.yLinaccel,sensorIndex);
			fTemp2=standardDeviation((float)(sumZLin/sensorIndex),SensorsData.zLinaccel,sensorIndex);
			
			FeaturesData.sumOfStdLin[featureIndex]=fTemp+fTemp1+fTemp2;
			
			fTemp=standardDeviation(-avgX,SensorsData.xgrav,sensorIndex);
			fTemp1=standardDeviation(avgY,SensorsData.ygrav,sensorIndex);
			fTemp2=standardDeviation(-avgZ,SensorsData.zgrav,sensorIndex);		
			
			// Squaring each axis's standard deviation gives its population variance.
			FeaturesData.sumOfGravVariance[featureIndex]=(float)(fTemp*fTemp) 
					+ (float)(fTemp1*fTemp1) 
					+ (float)(fTemp2*fTemp2);
			
			// Requires four earlier rows, one more than the range average above.
			if(count>4){
				FeaturesData.simpleMovingAvgGravVariance[featureIndex]=(FeaturesData.sumOfGravVariance[featureIndex]
						+FeaturesData.sumOfGravVariance[featureIndex-1+c1]
						+FeaturesData.sumOfGravVariance[featureIndex-2+c2]
						+FeaturesData.sumOfGravVariance[featureIndex-3+c3]
						+FeaturesData.sumOfGravVariance[featureIndex-4+c4]
						)/5 ;
				
				// The slope is 50 times the largest step between consecutive variances in the last
				// four rows. Example: variances 1.0, 1.2, 1.1 and 1.5 give steps 0.2, 0.1 and 0.4,
				// so the slope is 20.
				fTemp = Math.abs(FeaturesData.sumOfGravVariance[featureIndex-3+c3]
						-FeaturesData.sumOfGravVariance[featureIndex-2+c2]);
				
				fTemp1 = Math.abs(FeaturesData.sumOfGravVariance[featureIndex-2+c2]
						-FeaturesData.sumOfGravVariance[featureIndex-1+c1]);
				
				fTemp2 = Math.abs(FeaturesData.sumOfGravVariance[featureIndex-1+c1]
						-FeaturesData.sumOfGravVariance[featureIndex]);
				
				float max=(fTemp>fTemp1)?fTemp:fTemp1;
				max=(fTemp2>max)?fTemp2:max;
				
				FeaturesData.simpleMovingAvgGravVarianceSlope[featureIndex]=(float)(50*max);
			}
			
			// Running total: the previous row's sum plus the GPS speed at the middle sample,
			// carried across the ring wrap.
			FeaturesData.sumGPSSpeed[featureIndex] = 
					FeaturesData.sumGPSSpeed[featureIndex-1+c1]+SensorsData.gpsSpeed[sensorIndex/2];
			
			classificationTree();
			
			if(SettingsData.isLogFeatureData() && count > 3){
			}
			
			// Order matters: advance, wrap at 50, then recompute the offsets, so the next run's
			// look-back indices stay within 0 to 49.
			featureIndex++;
			resetFeatureIndex();
			setBuffer();
			count++;
		}		
	};
	
	private void resetFeatureIndex(){
		if(featureIndex>=50){
			featureIndex=0;
		}
	}
	
	// offsets that wrap the look-back indices around the 50-entry ring buffer
	private void setBuffer(){
		// Example: at featureIndex 2, c1 and c2 are 0 and c3 and c4 are 50, so featureIndex-3+c3
		// reads slot 49.
		if(featureIndex-1<0){ c1=50; }
		else {c1=0;}
		
		if(featureIndex-2<0){ c2=50; }
		else {c2=0;}
		
		if(featureIndex-3<0){ c3=50; }
		else {c3=0;}
		
		if(featureIndex-4<0){ c4=50; }
		else {c4=0;}
	}
	
	/**
	 * Population standard deviation: it divides by n, not n-1, and accumulates in double.
	 */
	private float standardDeviation(float avg, float[] vals, int n){
		
		double variance = 0;
		
		for(int i=0; i<n; i++){
			variance += (vals[i]-avg)*(vals[i]-avg);
		}
		
		return (float) Math.sqrt(variance/n);
	}
	
	/**
	 * activeCount is a signed run length: positive for consecutive mobile rows and negative for
	 * immobile ones, restarting at ±1 on a flip.
	 */
	private void classificationTree(){
		int m_stage1;
		int m_stage2;
		int m_activeCount; //number of consecutive upper or lower thresholds crossed.	
		int m_CoSWait; //dummy variable for changeState
		int m_CoS; //changeOfState
		
		int mobileStrength = 0;
		
		m_activeCount=0;
		m_CoS=0;
		m_CoSWait=0;
		
		if(count>3){
		
			//Stage 1
			if(FeaturesData.sumOfLinRanges[featureIndex]>activitySORThreshold){
				mobileStrength++;				
			}
			if(FeaturesData.sumOfStdLin[featureIndex]>activitySDThreshold){
				mobileStrength++;				
			}
			if(FeaturesData.simpleMovingAvg[featureIndex]>activitySMAThreshold){
				mobileStrength++;				
			}
			
			// Mobile only when all three activity features exceed their thresholds.
			if(mobileStrength<3){
				m_stage1=IMMOBILE;
				if(FeaturesData.activeCount[featureIndex-1+c1]>0){ m_activeCount=-1; } 
				else { m_activeCount=FeaturesData.activeCount[featureIndex-1+c1]-1; }							
			}
			else{
				m_stage1=MOBILE;
				if(FeaturesData.activeCount[featureIndex-1+c1]<0){ m_activeCount=1; } 
				else { m_activeCount=FeaturesData.activeCount[featureIndex-1+c1]+1; }							
			}
			
			// A flip to mobile after an immobile run of at most two rows is treated as one
			// continuous mobile run. The last three stage1 entries are rewritten and the count
			// jumps to 4. After a longer run, CoSWait 2 marks a real change instead.
			if(m_activeCount==1 && FeaturesData.activeCount[featureIndex-1+c1]>-3){					
				
				FeaturesData.stage1[featureIndex-3+c3]=FeaturesData.stage1[featureIndex-2+c2]
						=FeaturesData.stage1[featureIndex-1+c1]=m_stage1;
				
				m_CoSWait=1; m_activeCount=4;					
			}
			else if(m_activeCount==1){
				m_CoSWait=2;
			}
			
			if(m_activeCount==-1 && FeaturesData.activeCount[featureIndex-1+c1]<3){									
				FeaturesData.stage1[featureIndex-3+c3]=FeaturesData.stage1[featureIndex-2+c2]
						=FeaturesData.stage1[featureIndex-1+c1]=m_stage1;
				
				m_CoSWait=1; m_activeCount=-4;					
			}
			else if(m_activeCount==-1){
				m_CoSWait=2;
			}
			
			
			if(m_CoSWait==2 && Math.abs(FeaturesData.activeCount[featureIndex-1+c1])==1){ 					
				
				FeaturesData.stage1[featureIndex-2+c2]=FeaturesData.stage1[featureIndex-1+c1]=m_stage1; 
				m_CoSWait=1;					
			}
			
			if(m_CoSWait==2){ m_CoS=1; }
			
			//Stage 2
			if(m_activeCount<0 && FeaturesData.activeCount[featureIndex-2+c2]<0){
				
				//TODO guard > < exchange
				if(FeaturesData.diffToYGrav[featureIndex]>=standThreshold){ m_stage2=STAND; }
				else if(FeaturesData.diffToYGrav[featureIndex]<=lieThreshold){ m_stage2=LIE; }
				else{ m_stage2=SIT; }				
				
				// A standing row is relabelled SMALLMOVE when at least two mobility features fired
				// and the immobile run is longer than three.
				if(m_stage2==1 && mobileStrength>=2 && m_activeCount<-3){ m_stage2=SMALLMOVE; }					
				
				// When the row two back began an immobile run and flagged a change, the two
				// previous stage3 labels are rewritten to the posture found now.
				if(FeaturesData.activeCount[featureIndex-2+c2]==-1 && FeaturesData.changeState[featureIndex-2+c2]==1){
					if(m_stage2==STAND){
						FeaturesData.stage3[featureIndex-1+c1]=FeaturesData.stage3[featureIndex-2+c2]=STAND;
					}
					else if(m_stage2==LIE){
						FeaturesData.stage3[featureIndex-1+c1]=FeaturesData.stage3[featureIndex-2+c2]=LIE;
					}
					else{
						FeaturesData.stage3[featureIndex-1+c1]=FeaturesData.stage3[featureIndex-2+c2]=SIT;
					}
				}
			}else{
				// 6 is SMALLMOVE's value, used as the default mobile label until the gravity test
				// picks WALK.
				m_stage2=6;
				
				//TODO guard > < exchange
				if(FeaturesData.diffToYGrav[featureIndex]>=standThreshold){
					m_stage2=WALK;
				}
				// Stairs start after two WALK rows, a mobile run longer than 4, a slope at most 5
				// three rows back and at least 10 now. Stairs continue while the slope stays above
				// 0.
				if((FeaturesData.stage3[featureIndex-1+c1]==WALK) && (FeaturesData.stage3[featureIndex-2+c2]==WALK) && (m_activeCount>4)
						&& (FeaturesData.simpleMovingAvgGravVarianceSlope[featureIndex-3+c3]<=(float)(0.5*stairThreshold1)) 
						&&(FeaturesData.simpleMovingAvgGravVarianceSlope[featureIndex]>=stairThreshold1)){
					m_stage2=STAIRS;
				}
				else if(FeaturesData.stage3[featureIndex-1+c1]==STAIRS 
						&& FeaturesData.simpleMovingAvgGravVarianceSlope[featureIndex]>stairThreshold2){
					m_stage2=STAIRS;
				}
			}
			
			// A change is also flagged when the new label differs from both previous labels.
			if(FeaturesData.stage3[featureIndex-1+c1]!=m_stage2
					&& FeaturesData.stage3[featureIndex-2+c2]!=m_stage2){ m_CoS=1; }
			
			if(m_CoSWait==1){
				FeaturesData.stage3[featureIndex-1+c1]=FeaturesData.stage3[featureIndex-2+c2]=m_stage2;
			}
			
			//Exert
			if(FeaturesData.changeState[featureIndex-2+c2]==1 && SettingsData.isAutomatedSpeech()){			
				switch(m_stage2){
					case STAND:
						STOPTEST=1;
						
						break;
					default:
						break;
				}
			}
			
		}else{
			// Warm-up rows get activeCount 0, -1, -2, -3 by index, so classification starts out of
			// an immobile run.
			m_activeCount=-featureIndex;
			m_stage1=IMMOBILE;	
			m_stage2=IMMOBILE;
		}
		
		FeaturesData.stage1[featureIndex]=m_stage1;
		
		// stage2 folds STAIRS into WALK and SMALLMOVE into IMMOBILE, while stage3 keeps the
		// detailed label.
		if(m_stage2==STAIRS){
			FeaturesData.stage2[featureIndex]=WALK;
		}else if(m_stage2==SMALLMOVE){
			FeaturesData.stage2[featureIndex]=IMMOBILE;
		}else{
			FeaturesData.stage2[featureIndex]=m_stage2;
		}
		
		FeaturesData.stage3[featureIndex]=m_stage2;
		
		FeaturesData.activeCount[featureIndex]=m_activeCount;
		
		FeaturesData.changeState[featureIndex]=m_CoS;
	}
	
	private void configuration(){
		
		activitySORThreshold = (float) 1.0;
		activitySDThreshold = (float) 1.0;
		activitySMAThreshold = (float) 5.0;
		
		standThreshold = (float) 8.0;
		lieThreshold = (float) -6.0;
		
		stairThreshold1 = (float) 10.0;
		stairThreshold2 = (float) 0.0;
		
	}
	
	/**
	 * Releases any earlier player before creating a new one for the given resource.
	 */
	private void playSounds(int sound){
		stopAllSound();
		
		soundMp=MediaPlayer.create(mActivity, sound);
		soundMp.start();
	}

	private void stopAllSound(){
		if(soundMp != null){
			soundMp.release();
		}
	}
	
	// second-order low-pass filter applied forward and then backward
	private float[] butterWorth(int N, float[] x){
		double pi = 3.141592653;
		double fc = 2.0;
		double C = Math.tan(fc/50.0*pi)/0.802;
		double sqrt2 = Math.sqrt(2.0);
		double v1 = sqrt2*C;
		double v2 = C*C;
		double a0 = v2/(v1+v2);
		double a1 = 2.0*a0;
		double a2 = a0;
		double b1 = (a1/v2)+(-2.0*a0);
		double b2 = 1.0 - 2.0*a0 - a1/v2;
		float[] sig1 = new float[N];
		float[] sig2 = new float[N];
		
		System.arraycopy(x, 0, sig1, 0, N);
		
		for(int i=2; i<N;i++){
			sig1[i] = (float) (a0*x[i]+a1*x[i-1]+a2*x[i-2]+b1*sig1[i-1]+b2*sig1[i-2]);
		}
		
		System.arraycopy(sig1, 0, sig2, 0, N);
		
		for(int i=N-3;i>=0;i--){
			sig2[i] = (float) (sig1[i]*a0+sig1[i+1]*a1+sig1[i+2]*a2+b1*sig2[i+1]+b2*sig2[i+2]);
		}
			
		return sig2;
	}
	
}
