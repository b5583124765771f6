/*
 * Applies the same fixed-step linear resampling as the scalar resampler to each of three axes,
 * using one shared fraction per output time.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.context.steps.resampling;

import java.util.LinkedList;
import java.util.List;

public class LinearResample3D {
    private Sample3D lastInputSample;
    private long nextOutputSampleTime = 0;
    /**
     * Scratch values of the latest interpolation, overwritten on each output.
     */
    private float x,y,z,lastFraction;
    private double outputSampleRate;

    public LinearResample3D(float _outputSampleRate) {
        this.outputSampleRate = _outputSampleRate;
    }

    public List<Sample3D> process(Sample3D inputSample){
        List<Sample3D> outputSample = new LinkedList<>();
        if(lastInputSample != null) {
            // process interpolation
            while (nextOutputSampleTime < inputSample.time) {
                lastFraction = (nextOutputSampleTime - lastInputSample.time) /
                               (float) (inputSample.time - lastInputSample.time);

                x = lastInputSample.x + lastFraction * (inputSample.x - lastInputSample.x);
                y = lastInputSample.y + lastFraction * (inputSample.y - lastInputSample.y);
                z = lastInputSample.z + lastFraction * (inputSample.z - lastInputSample.z);

                outputSample.add(new Sample3D(nextOutputSampleTime,x,y,z));
                // The step 1000 / outputSampleRate is added as a double and truncated into the
                // long, so rate 30 advances the time by 33 per output.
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
