/*
 * Logs device CPU load and memory use as two Unisens value entries each time a source activates,
 * then triggers the action. init creates both entries and must run first. logData samples CPU from
 * two reads of /proc/stat and memory from ActivityManager, appending one row to each entry. The
 * CPU sample sleeps for 360 ms, so each activation blocks the calling thread for at least that
 * long.
 */
package com.lanteren.xs.android.stdlib.sampling.logactions;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.LogAction;
import com.lanteren.xs.android.sensors.logging.UnisensDataType;
import com.lanteren.xs.android.sensors.logging.UnisensLogger;
import com.lanteren.xs.android.sensors.logging.UnisensValuesEntry;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import timber.log.Timber;

/**
 * A {@link LogAction} that logs CPU and Memory usage.
 */
@FlowNodeAnnotation(name = "Log CPU and Memory", category = "Logging", weight = "2040", visibility = Level.DEVELOPER, description = "This action logs the CPU and Memory usage.")
public class LogCPUAndMemoryAction extends LogAction {

	private UnisensValuesEntry cpuLog = null;
	private UnisensValuesEntry memoryLog = null;

	/**
	 * Reused row for the memory entry, in column order App, Free, Low Threshold, all in MB.
	 */
	private int[] memory = new int[3];

	private void logData() {
		readCPUUsage();
		readMemoryUsage();

	}

	private float readCPUUsage() {
		RandomAccessFile reader = null;
		try {
			reader = new RandomAccessFile("/proc/stat", "r");
			String load = reader.readLine();
		
			// The aggregate line starts with "cpu" and two spaces, so splitting on single spaces
			// leaves an empty token at index 1 and puts user, nice, system, idle, iowait, irq and
			// softirq at indexes 2 to 8.
			String[] toks = load.split(" ");
	
			float idle1 = Long.parseLong(toks[5]);
			// Busy time sums every listed field except idle.
			float cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3])
					+ Long.parseLong(toks[4]) + Long.parseLong(toks[6])
					+ Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
		

			try {
				Thread.sleep(360);
			} catch (Exception e) {
			}
	
			reader.seek(0);
			load = reader.readLine();
			reader.close();
	
			toks = load.split(" ");
	
			float idle2 = Long.parseLong(toks[5]);
			float cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3])
					+ Long.parseLong(toks[4]) + Long.parseLong(toks[6])
					+ Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
	
			
			// Share of busy ticks in all ticks that elapsed between the two reads; for example, a
			// busy delta of 90 and an idle delta of 270 give 90 / 360 * 100 = 25 percent.
			float usage = (cpu2 - cpu1) / (cpu2 + idle2 - (cpu1 + idle1)) * 100;
			UnisensLogger.appendValue(cpuLog,usage);
			return usage;
		} catch (IOException ex) {
			Timber.log(Log.ERROR, ex);
		}

		// Reached only after an IOException, in which case nothing is appended to the CPU entry.
		return 0;
	}

	private float readMemoryUsage() {
		ActivityManager actManager = (ActivityManager) getContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		actManager.getMemoryInfo(memoryInfo);
		// The division happens on longs, so the value is in whole megabytes; 3,670,016,000 bytes
		// becomes 3500.
		float available = memoryInfo.availMem / 0x100000L;

		if (memoryInfo.lowMemory) { 
			Timber.log(Log.WARN, "LOW MEMORY DETECTED!!!");
		}

		float threshold = memoryInfo.threshold / 0x100000L; // Bytes to MB 1024^2	

		List<ActivityManager.RunningAppProcessInfo> pids = actManager.getRunningAppProcesses();
		// Keyed by pid in a TreeMap, so each process is queried once and in ascending pid order;
		// only processes whose name starts with com.lanteren count toward App.
		Map<Integer, String> appProcesses = new TreeMap<>();
		for (ActivityManager.RunningAppProcessInfo processInfo : pids) {
			if(processInfo.processName.startsWith("com.lanteren")){
				appProcesses.put(processInfo.pid,processInfo.processName);
			}
		}
		float count = 0;
		for(int pid : appProcesses.keySet()){		    
		    for (Debug.MemoryInfo pidMemoryInfo: 
		        actManager.getProcessMemoryInfo(new int[]{pid})) {
		        // Total PSS in kB.
		        count += (float) pidMemoryInfo.getTotalPss();		
		    }
		}
		// Sum of the selected processes' PSS; 51200 kB becomes 50 MB.
		count  /= 0x400L; // kB to MB
		memory[0] = (int) count;		
		memory[1] = (int) available;		
		memory[2] = (int) threshold;
		UnisensLogger.appendValue(memoryLog,memory);		
		return count;
	}

	@Override
	public void init() {		
		cpuLog = UnisensLogger.getValueLog("CPU", new String[]{"CPU"},UnisensDataType.FLOAT,1.0,"%");
		memoryLog = UnisensLogger.getValueLog("Memory", new String[]{"App", "Free", "Low Threshold"},UnisensDataType.INT32, 1.0, "MB");
	}

	@Override
	public void onSourceStateChanged(FlowNode node, boolean active) {
		if (active) {
			logData();
			trigger();
		}
	}

}
