/*
 * Times a blocking HTTP GET of url and logs the received byte count and the elapsed milliseconds
 * as one Unisens row each time a source activates, then triggers the action. init must run first
 * to create the entry. logData resets both counters, performs the request on the calling thread
 * and writes the row whether or not the request succeeded.
 */
package com.lanteren.xs.android.stdlib.sampling.logactions;

import android.util.Log;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.LogAction;
import com.lanteren.xs.android.sensors.logging.UnisensDataType;
import com.lanteren.xs.android.sensors.logging.UnisensLogger;
import com.lanteren.xs.android.sensors.logging.UnisensValuesEntry;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import timber.log.Timber;

/**
 * A {@link LogAction} that downloads a file and logs its size and the
 * duration. The url can be configured via a property.
 */
@FlowNodeAnnotation(name = "Log Download", category = "Logging", weight = "2030", visibility = Level.DEVELOPER, description = "This action downloads a file.")
public class LogDownloadAction extends LogAction {

	@FlowNodePropertyAnnotation(name = "URL", description = "URL of the file to download", defaultValue = "http://www.google.com", visibility = Level.DEVELOPER)
	public String url = "http://www.google.com";

	/**
	 * Wall-clock milliseconds from just before the client is created until the body is read or the
	 * request fails.
	 */
	protected long duration = 0;

	protected long bytesCount = 0;

	private UnisensValuesEntry downloadLog = null;

	private long[] downloaded = new long[2];

	private void logData() {
		duration = 0;
		bytesCount = 0;

		long startTime = System.currentTimeMillis();

		HttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		// Asks the server for gzip, so bytesCount is the length of the entity bytes as EntityUtils
		// returns them.
		request.addHeader("Accept-Encoding", "gzip");

		try {
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			byte[] bytes = EntityUtils.toByteArray(entity);

			bytesCount = bytes.length;

		} catch (IOException e) {
			Timber.log(Log.ERROR, e);
		}

		duration = System.currentTimeMillis() - startTime;
		downloaded[0] = bytesCount;
		downloaded[1] = duration;
		UnisensLogger.appendValue(downloadLog,downloaded);

		Timber.log(Log.VERBOSE, "bytes: " + bytesCount);
		Timber.log(Log.VERBOSE, "duration: " + duration);
		Timber.log(Log.VERBOSE, "from URL: " + url);
	}

	@Override
	public void init() {		
		downloadLog = UnisensLogger.getValueLog("DownloadLog", new String[]{"Bytes","Duration"},UnisensDataType.UINT32, 1.0);
	}

	@Override
	public void onSourceStateChanged(FlowNode node, boolean active) {
		if (active) {
			logData();
			trigger();
		}
	}
}
