package com.lanteren.xs.android.stdlib.sampling.logconditions.context.steps;

//LanterenStepCalculator: Single threshold based step detection
public class LanterenStepCalculator {
	/**
	 * 0 tracks a trough in PTP, 1 tracks a peak in PHP.
	 */
	int State;
	int MinStepIntervalInMs=250;
	int MaxStepIntervalInMs=2000;
	float PHP;
	float PTP;
	float ValidSteps;
	float PossibleSteps;
	float SDVertThresh=0.15295742f;
	int steps;
	long lastStepTime=0;;


	//************************************************************************************************
	public LanterenStepCalculator() {
		
		reset();
		
	}

	
	public void calc(long time, float value ) {
		//only one automat
		//Step One
		if (State==0) { 
			if (value<=PTP){
				PTP=value;
			}
			else{

				State=1;
				PHP=value;
			}
		}
		//State Two
		if (State==1){
			if (PHP<=value){
				PHP=value;
			} 
			else{ 
					// A step candidate needs a rise of at least SDVertThresh from the last trough
					// to the peak.
					if(PHP>=PTP+SDVertThresh){
					
						PTP =value;
						long millisTillLastStep = time-lastStepTime;
						if (millisTillLastStep>MinStepIntervalInMs && millisTillLastStep <= MaxStepIntervalInMs){ // for every stepinterval greater than MinStepIntervalInMs and up to MaxStepIntervalInMs step++
							lastStepTime=time;
							ValidSteps++;
							// The first three valid steps are held back and only added together
							// with the fourth one, so short runs of movement add nothing.
							if (ValidSteps<4) PossibleSteps++;  //if Zaehlerschwelle not reached count possible steps 
							else if (ValidSteps==4) steps += PossibleSteps+1;
							else if (ValidSteps>4) steps++;
						}
						else {
							PossibleSteps=0;
							//Step in to long ore two near
							if (millisTillLastStep>MaxStepIntervalInMs) PossibleSteps++;
							ValidSteps=0; //if step is wrong step Zaehlerschwelle is set again to 0
							lastStepTime=time;
						}
					}

				State=0;
			}
		}
	}
	
	public int getStepCount() {

		return steps;

	}
	
	public void reset() {
		State=0;
		ValidSteps=0;
		PossibleSteps=0;
		steps=0;
		// Start values for peak and trough before any sample is seen.
		PHP=1;
		PTP=1;
		
	}
}
