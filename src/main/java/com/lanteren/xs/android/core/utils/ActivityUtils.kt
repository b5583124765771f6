package com.lanteren.xs.android.core.utils

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.IBinder
import android.view.View
import android.view.inputmethod.InputMethodManager

object ActivityUtils {

  /**
   * Hide soft keyboard. Requires context in order to get [InputMethodManager].
   */
  @JvmStatic
  fun hideSoftKeyboard(windowToken: IBinder?, context: Context) {
    val inputMethodManager =
      context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // A flags value of 0 hides the keyboard unconditionally; a null window token leaves the
    // keyboard unchanged.
    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
  }

  /**
   * Toggles the immersive fullscreen mode (hidden navigation and status bar).
   */
  @TargetApi(Build.VERSION_CODES.KITKAT)
  fun toggleHideyBar(activity: Activity) {
    // XOR toggles all three flags together, so calling this twice restores the previous
    // visibility.
    val newVis = activity.window.decorView.systemUiVisibility xor
      (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_FULLSCREEN or
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

    activity.window.decorView.systemUiVisibility = newVis
  }
}
