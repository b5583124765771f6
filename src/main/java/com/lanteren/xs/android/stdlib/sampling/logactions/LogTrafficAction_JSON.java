/*
 * Collects received and sent byte counters for this app's uid, for mobile networks and for the
 * whole device into nested JSON objects under Rx and Tx each time a source activates, then
 * triggers the action. init must run first to capture the uid.
 */
package com.lanteren.xs.android.stdlib.sampling.logactions;

import android.net.TrafficStats;
import android.util.Log;

import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.LogAction;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * A {@link LogAction} that gathers received and sent network traffic into a
 * JSON object.
 */
public class LogTrafficAction_JSON  extends LogAction {

	private int uid;

	private void logData() throws JSONException {
		JSONObject data = new JSONObject();	
		JSONObject dataRx = new JSONObject();
		// Keys carry the unit in brackets, matching the column names of the Unisens traffic
		// entries.
		dataRx.put("App [Byte]", TrafficStats.getUidRxBytes(uid));
		dataRx.put("Mobile [Byte]", TrafficStats.getMobileRxBytes());
		dataRx.put("Total [Byte]", TrafficStats.getTotalRxBytes());
		data.put("Rx", dataRx);
		JSONObject dataTx = new JSONObject();
		dataTx.put("App [Byte]",TrafficStats.getUidTxBytes(uid));
		dataTx.put("Mobile [Byte]",TrafficStats.getMobileTxBytes());
		dataTx.put("Total [Byte]",TrafficStats.getTotalTxBytes());
		data.put("Tx", dataTx);
	}

	@Override
	public void init() {
		uid = android.os.Process.myUid();
	}

	@Override
	public void onSourceStateChanged(FlowNode node, boolean active) {
		if (active) {
			// A JSONException is logged and swallowed, so trigger still runs.
			try {
				logData();
			} catch (JSONException e) {
				Timber.log(Log.ERROR, e);
			}
			trigger();
		}
	}

}
