/*
 * Counts steps by averaging the three acceleration axes into one scaled value and watching its
 * turning points. Each reading is compared with the previous one to get a direction. When the
 * direction reverses, the swing between this extreme and the last extreme of the other kind is
 * tested against the sensitivity and against the previous swing, and a step is counted when all
 * tests pass.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.context.steps;

import android.hardware.SensorManager;
import android.util.Log;

import timber.log.Timber;

public class SimpleStepCounter2 {


	private static final String TAG = "StepFilter";
	public Float sensitivity = 10f;
	private float[] mLastValues = new float[3*2];
	private float[] mScale = new float[2];
	private float[] mLastDirections = new float[3*2];
	private float[][] mLastExtremes = {
			new float[3*2],
			new float[3*2]
	};
	private float[] mLastDiff = new float[3*2];
	private int mLastMatch = -1;
	private int steps = 0;
	private float mYOffset;


	public SimpleStepCounter2() {

		mYOffset = 480 * 0.5f;
		mScale[0] = - (mYOffset * (1.0f / (SensorManager.STANDARD_GRAVITY * 2)));
		mScale[1] = - (mYOffset * (1.0f / (SensorManager.MAGNETIC_FIELD_EARTH_MAX)));

	}

	
	public int getStepCount() {
		return steps;

	}
	
	public void onAccelerometerChanged(long timeStamp, float[] acc) {


        float vSum = 0;
        for (int i=0 ; i<3 ; i++) {
                // With MAGNETIC_FIELD_EARTH_MAX at 60, mScale[1] is -4, so 9.8 on each axis
                // averages to 240 - 39.2 = 200.8; larger acceleration gives a smaller value.
                final float v = mYOffset + acc[i] * mScale[1];
                vSum += v;
        }
        // k stays 0, so only the first slot of each state array is used.
        int k = 0;
        float v = vSum / 3;

        float direction = (v > mLastValues[k] ? 1 : (v < mLastValues[k] ? -1 : 0));
        if (direction == - mLastDirections[k]) {
                // Direction changed
                int extType = (direction > 0 ? 0 : 1); // minumum or maximum?
                mLastExtremes[extType][k] = mLastValues[k];
                float diff = Math.abs(mLastExtremes[extType][k] - mLastExtremes[1 - extType][k]);

                if (diff > sensitivity) {
                        // Example: a previous swing of 30 and a new swing of 25 gives 25 > 20 and
                        // 30 > 8.3, so the swing counts unless the last match was the opposite
                        // extreme. The first swing never counts, because the previous swing starts
                        // at 0.
                        boolean isAlmostAsLargeAsPrevious = diff > (mLastDiff[k]*2/3);
                        boolean isPreviousLargeEnough = mLastDiff[k] > (diff/3);
                        boolean isNotContra = (mLastMatch != 1 - extType);
                       
                        if (isAlmostAsLargeAsPrevious && isPreviousLargeEnough && isNotContra) {
                            
                        	Timber.log(Log.INFO,"step");
                            steps++;
                            // Recording the matched extreme makes the next extreme of the other
                            // kind fail isNotContra and reset this to -1, so two consecutive
                            // opposite extremes never both count.
                            mLastMatch = extType;
                            
                        }
                        else {
                                mLastMatch = -1;
                        }
                }
                // The swing is stored even when it is below the sensitivity, so small swings still
                // set the reference for the next comparison.
                mLastDiff[k] = diff;
        }
        mLastDirections[k] = direction;
        mLastValues[k] = v;
					
	}

	public void reset() {
		steps = 0;
	}
	
	public void setSensitivity(float sensitivity) {
		this.sensitivity = sensitivity;
	}
}
