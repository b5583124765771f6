/*
 * Averages the last windowSize values in a ring buffer. It keeps a running sum, so each call costs
 * one subtraction and one addition.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.context;

/**
 * MovingAverageFilter filters data using a box-car filter.
 */
public class MovingAverageFilter {
  private float[] window;

  public Integer windowSize;

  private int currentIndex;
  private Float sum;

  public MovingAverageFilter(int windowSize) {
    currentIndex = 0;
    sum = 0.0f;
    window = null;
    this.windowSize = windowSize;
    sum = 0.0f;
    window = new float[windowSize];

    for (int i = 0; i < windowSize; ++i) {
      window[i] = 0;
    }
  }

  public Float process(Float newValue) {

    // A NaN input returns 0 and leaves the window untouched.
    if (newValue.isNaN())
      return 0.0f;

    sum = sum - window[currentIndex];

    window[currentIndex] = newValue;

    sum = sum + newValue;
    currentIndex++;

    if (currentIndex == windowSize) {
      currentIndex = 0;
    }

    float output;

    if (sum.isNaN())
      sum = 0.0f;

    // Divides by the full window size even before the window fills, so with size 4 the first value
    // 8 yields 2.
    output = sum / windowSize;

    return output;
  }

}
