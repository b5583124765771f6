/*
 * Shrinks an activity's content view to the part of the window the soft keyboard leaves visible.
 * assistActivity builds an instance whose constructor takes the first child of
 * android.R.id.content and registers a global layout listener on it; that listener keeps the
 * instance alive and calls possiblyResizeChildOfContent on every layout pass. Each pass refreshes
 * bar and cutout heights and measures the visible frame. Only when that height changed does it set
 * the child's FrameLayout height and request a layout. The activity is reached only through a weak
 * reference.
 */
package com.lanteren.xs.android.core.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import java.lang.ref.WeakReference

/**
 * Resizes the content of an activity when the soft keyboard is shown or hidden.
 */
class AndroidBug5497Workaround private constructor(activity: Activity) {

  private var actionBarHeight: Int = 0
  private var cutoutHeight: Int = 0
  private var buttonBarHeight: Int = 0

  private val weakReference: WeakReference<Activity>
  private var mChildOfContent: View? = null
  private var usableHeightPrevious: Int = 0
  private var frameLayoutParams: FrameLayout.LayoutParams? = null
  private var content: FrameLayout? = null

  /**
   * If the content view has no child, mChildOfContent stays null, no listener is registered and
   * the instance never acts.
   */
  init {
    if (content == null) {
      content = activity.findViewById(android.R.id.content)
    }
    this.weakReference = WeakReference(activity)
    mChildOfContent = content?.let {
      content?.getChildAt(0)?.apply {
        val listener = ViewTreeObserver.OnGlobalLayoutListener { possiblyResizeChildOfContent() }
        viewTreeObserver.addOnGlobalLayoutListener(listener)
        frameLayoutParams = layoutParams as FrameLayout.LayoutParams
      }
    }
  }

  /**
   * Visible frame height minus the action bar, for example bottom 1200 minus top 0 minus 56 gives
   * 1144; it shrinks while the keyboard is shown.
   */
  private fun computeUsableHeight(): Int {
    val r = Rect()
    mChildOfContent!!.getWindowVisibleDisplayFrame(r)
    return (r.bottom - r.top) - actionBarHeight
  }

  /**
   * Real display height minus usable height, for example 1920 minus 1794 gives 126 pixels; 0 when
   * the real height is not larger.
   */
  @SuppressLint("NewApi")
  private fun getButtonBarHeight(activity: Activity): Int {
    val physical = DisplayMetrics()
    activity.windowManager.defaultDisplay.let {
      it.getMetrics(physical)
    }
    val physicalHeight = physical.heightPixels
    activity.windowManager.defaultDisplay.let {
      it.getRealMetrics(physical)
    }
    val heightWithButtonbar = physical.heightPixels
    return if (heightWithButtonbar > physicalHeight) heightWithButtonbar - physicalHeight else 0
  }

  private fun possiblyResizeChildOfContent() {
    with(weakReference.get()) {
      this?.let {
        buttonBarHeight = if (AndroidVersionUtil.isHigher(Build.VERSION_CODES.LOLLIPOP)
          && this.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        ) getButtonBarHeight(this)
        else 0

        if (this is AppCompatActivity) {
          actionBarHeight = getActionBarHeight(this)
        }

        if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.Q)) {
          cutoutHeight = windowManager.defaultDisplay.cutout?.boundingRectTop?.height() ?: 0
        }
      }
    }
    val usableHeightNow = computeUsableHeight()
    // requestLayout triggers another layout pass, so skipping unchanged heights stops the listener
    // from resizing in a loop.
    if (usableHeightNow != usableHeightPrevious) {
      val usableHeightSansKeyboard = mChildOfContent!!.rootView.height -
        actionBarHeight -
        buttonBarHeight +
        cutoutHeight
      val heightDifference = usableHeightSansKeyboard - usableHeightNow
      // A shrink of more than a quarter counts as the keyboard being shown: 1600 without the
      // keyboard and 900 usable gives 700 > 400, so the height becomes 900.
      if (heightDifference > usableHeightSansKeyboard / 4) {
        // keyboard probably just became visible
        frameLayoutParams!!.height = usableHeightSansKeyboard - heightDifference
      } else {
        // keyboard probably just became hidden
        frameLayoutParams!!.height = usableHeightSansKeyboard
      }
      mChildOfContent!!.requestLayout()
      usableHeightPrevious = usableHeightNow
    }
  }

  companion object {

    @JvmStatic
    fun assistActivity(activity: Activity) {
      AndroidBug5497Workaround(activity)
    }

    @JvmStatic
    fun getActionBarHeight(context: Context): Int {
      var result = 0
      val tv = TypedValue()
      // Returns 0 when the theme does not resolve actionBarSize.
      if (context.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
        result =
          TypedValue.complexToDimensionPixelSize(tv.data, context.resources.displayMetrics)
      }
      return result
    }
  }
}
