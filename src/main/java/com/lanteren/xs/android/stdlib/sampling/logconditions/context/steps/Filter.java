/*
 * Applies a linear recursive filter with numerator (b) and denominator (a) coefficients. filter
 * handles one sample at a time as a second-order section whose last two inputs and outputs persist
 * between calls, while filterArray filters a whole array of any order and keeps no state.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.context.steps;

// Filters data with the given numerator (b) and denominator (a) coefficients


public class Filter {

	double xv[] = new double[3];
	double yv[] = new double[3];
	int loop;
	double sum1, sum2;
	double[] numeratorCoefficients, denominatorCoefficients;

	public Filter(double numeratorCoefficients[], double denominatorCoefficients[]) {
		this.loop = 0;
		this.numeratorCoefficients = numeratorCoefficients;
		this.denominatorCoefficients = denominatorCoefficients;
	}



	/**
	 * Computes y[n] = b0*x[n] + b1*x[n-1] + b2*x[n-2] - a1*y[n-1] - a2*y[n-2], so both arrays need
	 * at least three entries and a0 is taken as 1; the history starts at zero.
	 */
	public double filter(double input) {
		xv[2] = xv[1];
		xv[1] = xv[0];
		xv[0] = input;
		yv[2] = yv[1];
		yv[1] = yv[0];
		yv[0] = numeratorCoefficients[0] * input;
		yv[0] += numeratorCoefficients[1] * xv[1];
		yv[0] += numeratorCoefficients[2] * xv[2];
		yv[0] -= denominatorCoefficients[1] * yv[1];
		yv[0] -= denominatorCoefficients[2] * yv[2];

		return yv[0];
	}


	// earlier samples wrap around to the end of the array
	public float[] filterArray(float[] input) {
		float[] filteredData = new float[input.length];

		for (int n = 0; n < input.length; n++) {
			double y = numeratorCoefficients[0] * input[n];

			for (int i = 1; i < numeratorCoefficients.length; i++) {

				y += numeratorCoefficients[i] * input[(n - i + input.length) % input.length];

			}
			for (int j = 1; j < denominatorCoefficients.length; j++) {

				// Unlike the input, the wrapped output indices land on slots after n, which are
				// still 0, as long as the input is longer than the coefficient arrays.
				y -= denominatorCoefficients[j] * filteredData[(n - j + filteredData.length) % filteredData.length];
			}

			filteredData[n] = (float) y;
		}
		return filteredData;

	}




}
