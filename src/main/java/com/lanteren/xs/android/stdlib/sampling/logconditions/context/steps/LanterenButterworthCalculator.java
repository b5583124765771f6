/*
 * Low-pass filters a stream of samples with a two-pole Butterworth section: the constructor
 * derives the coefficients from the sample rate and the cutoff, and filter then applies them to
 * each sample, keeping the last two inputs and outputs.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.context.steps;

public class LanterenButterworthCalculator {

    double[] ax = new double[3];
    double[] by = new double[3];
    double[] xv = new double[3];
    double[] yv = new double[3];


    public LanterenButterworthCalculator(int samplerate, double cutoffFreq) {
		getLPCoefficientsButterworth2Pole(samplerate, cutoffFreq);

    }

    public double filter(double input) {

        // shift the old values
        xv[2] = xv[1];
        xv[1] = xv[0];
        xv[0] = input;
        yv[2] = yv[1];
        yv[1] = yv[0];

        yv[0] = ax[0] * xv[0] + ax[1] * xv[1] + ax[2] * xv[2]
                - by[1] * yv[1]
                - by[2] * yv[2];

        return yv[0];
    }

	public void getLPCoefficientsButterworth2Pole(int samplerate, double cutoff)
	{
		double PI = Math.PI;
		double sqrt2 = Math.sqrt( 2.0 );
		// Prewarped angular cutoff for the bilinear transform; for 50 Hz and 5 Hz this is
		// tan(0.314) = 0.325.
		double QcRaw  = ( PI * cutoff ) / samplerate;
		// The cutoff must be positive and below half the sample rate so that the tangent is finite
		// and nonzero.
		double QcWarp = Math.tan( QcRaw );

		// For 50 Hz and 5 Hz the gain is about 0.0675, giving ax of about 0.0675, 0.135 and
		// 0.0675, by[1] ≈ -1.143 and by[2] ≈ 0.413; the sum of ax equals 1 + by[1] + by[2], so a
		// constant input passes with unity gain.
		double gain = 1 / (1+sqrt2/QcWarp + 1/(QcWarp*QcWarp));
		by[2] = (1 - sqrt2/QcWarp + 1/(QcWarp*QcWarp)) * gain;
		by[1] = (2 - 2/(QcWarp*QcWarp)) * gain;
		by[0] = 1;
		ax[0] = 1 * gain;
		ax[1] = 2 * gain;
		ax[2] = 1 * gain;
	}

}
