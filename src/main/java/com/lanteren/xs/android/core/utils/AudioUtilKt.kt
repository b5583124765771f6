/*
 * Adds MediaRecorder helpers for configuring through AudioUtil and for stopping and releasing
 * while swallowing errors.
 */
package com.lanteren.xs.android.core.utils

import android.media.MediaRecorder

fun MediaRecorder.configureWithStandardParameters(path: String) {
  AudioUtil.configureWithParameters(path, this, 1, 1, 1);
}

fun MediaRecorder.stopCloseAndReleaseSafely() {
  try {
    stop()
  } catch (e: IllegalStateException) {
  } finally {
    // Reset and release still run when stop throws.
    try {
      reset()
      release()
    } catch (e: Exception) {
    }
  }
}
