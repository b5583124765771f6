/*
 * Resamples a scalar stream to a fixed step by linear interpolation. Each process call takes one
 * input and returns the outputs timed before it, keeping the last input and the next output time
 * between calls.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.context.steps.resampling;

import java.util.LinkedList;
import java.util.List;

public class LinearResample {
    private Sample lastInputSample;
    private long nextOutputSampleTime = 0;
    private double outputSampleRate;

    public LinearResample(float _outputSampleRate) {
        this.outputSampleRate = _outputSampleRate;
    }

    public List<Sample> process(Sample inputSample){
        List<Sample> outputSample = new LinkedList<>();
        if(lastInputSample != null) {
            // process interpolation
            while (nextOutputSampleTime < inputSample.time) {

                float fraction  = (nextOutputSampleTime - lastInputSample.time) /
                        (float) (inputSample.time - lastInputSample.time);

                float value = lastInputSample.value + fraction * (inputSample.value - lastInputSample.value);
                outputSample.add(new Sample(nextOutputSampleTime,value));
                nextOutputSampleTime += 1000f / outputSampleRate;
            }
        } else {
            //skip the first!
            nextOutputSampleTime = inputSample.time;
        }
        lastInputSample = inputSample;
        return outputSample;
    }
}
