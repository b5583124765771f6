/*
 * Takes a single ambient light reading per source activation and logs it to a Unisens entry in
 * lux. Activation arms waitingForValue and registers this object as a light sensor listener; the
 * first light event then appends the value, triggers the action and unregisters. If init finds no
 * light sensor, it shows a toast and registerListener does nothing, so trigger is never reached on
 * activation.
 */
package com.lanteren.xs.android.stdlib.sampling.logactions;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.Toast;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.LogAction;
import com.lanteren.xs.android.sensors.logging.UnisensDataType;
import com.lanteren.xs.android.sensors.logging.UnisensLogger;
import com.lanteren.xs.android.sensors.logging.UnisensValuesEntry;

/**
 * A {@link LogAction} that reads one reading from the ambient light sensor and logs the reading
 * as unisens entry.
 */
@FlowNodeAnnotation(name = "Log Ambient Light", category = "Logging", weight = "2030", visibility = Level.DEVELOPER, description = "This action logs the ambient light detected by the smartphone sensor.")
public class LogLightAction extends LogAction implements
        SensorEventListener {

	private SensorManager mSensorManager;
	private Sensor mLight;
	
	private UnisensValuesEntry lightLog = null;
	private long[] lightValue = new long[1];

	
	/**
	 * Guards against events that arrive before unregistration takes effect, so only one value is
	 * logged per activation.
	 */
	private boolean waitingForValue = true;
	
	
	private void registerListener() {
		if(mLight != null) {
			mSensorManager.registerListener(this, mLight,
			        SensorManager.SENSOR_DELAY_FASTEST);
		}
	}

	private void unregisterListener() {
		mSensorManager.unregisterListener(this);
	}


	@Override
	public void init() {		
		lightLog = UnisensLogger.getValueLog("AmbientLight", new String[]{"AmbientLight"},UnisensDataType.UINT32, "Lux");
		
		this.mSensorManager = (SensorManager) getContext().getSystemService(
		        Context.SENSOR_SERVICE);

		mLight = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		if (mLight == null){
			lanterenXS.getInstance().showToast("Light sensor not found!", Toast.LENGTH_LONG);
		}	
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (waitingForValue && event.sensor.getType() == Sensor.TYPE_LIGHT) {
			// Fractional lux is truncated toward zero, so 123.7 is logged as 123.
			lightValue[0] = (long) event.values[0];
			waitingForValue  = false;
			UnisensLogger.appendValue(lightLog,lightValue);					
			trigger();
			unregisterListener();
		}
	}

	@Override
	public void onSourceStateChanged(FlowNode node, boolean active) {
		if (active) {
			// Reset before registering so the next event counts, even though an earlier reading
			// cleared the flag.
			waitingForValue = true;
			registerListener();
		}
	}

}
