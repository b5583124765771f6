/*
 * Logs byte counters from TrafficStats as two Unisens entries, one for received and one for sent
 * traffic, each time a source activates, then triggers the action. init captures this process's
 * uid and creates both entries, and it must run before any activation.
 */
package com.lanteren.xs.android.stdlib.sampling.logactions;

import android.net.TrafficStats;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.LogAction;
import com.lanteren.xs.android.sensors.logging.UnisensDataType;
import com.lanteren.xs.android.sensors.logging.UnisensLogger;
import com.lanteren.xs.android.sensors.logging.UnisensValuesEntry;

/**
 * A {@link LogAction} that logs received and sent network traffic.
 */
@FlowNodeAnnotation(name = "Log Traffic", category = "Logging", weight = "2030", visibility = Level.ALPHA, description = "This action logs the traffic usage.")
public class LogTrafficAction  extends LogAction {

	private int uid;

	private UnisensValuesEntry trafficLogRx = null;
	private UnisensValuesEntry trafficLogTx = null;

	/**
	 * One row shared by both entries, with columns App, Mobile and Total; logData fills and
	 * appends it for Rx before overwriting it for Tx.
	 */
	private long[] traffic = new long[3];

	private void logData() {		
		// The counters are cumulative since boot rather than per interval; TrafficStats returns
		// UNSUPPORTED (-1) where a value is unavailable.
		traffic[0]=TrafficStats.getUidRxBytes(uid);
		traffic[1]=TrafficStats.getMobileRxBytes();
		traffic[2]=TrafficStats.getTotalRxBytes();
		UnisensLogger.appendValue(trafficLogRx,traffic);		
		traffic[0]=TrafficStats.getUidTxBytes(uid);
		traffic[1]=TrafficStats.getMobileTxBytes();
		traffic[2]=TrafficStats.getTotalTxBytes();
		UnisensLogger.appendValue(trafficLogTx,traffic);
	}

	@Override
	public void init() {
		uid = android.os.Process.myUid();
		trafficLogRx = UnisensLogger.getValueLog("TrafficRx", new String[]{"App","Mobile","Total"},UnisensDataType.UINT32, 1.0,"Byte");
		trafficLogTx = UnisensLogger.getValueLog("TrafficTx", new String[]{"App","Mobile","Total"},UnisensDataType.UINT32, 1.0,"Byte");	
	}

	@Override
	public void onSourceStateChanged(FlowNode node, boolean active) {
		if (active) {
			logData();
			trigger();
		}
	}

}
