package com.lanteren.xs.android.core.utils

import android.os.Build

/**
 * This class contains static methods which allow to check the whether the SDK version is equal or not
 * with respect to the comparing method.
 */
object AndroidVersionUtil {

  @JvmStatic
  fun isEqual(version: Int): Boolean {
    return Build.VERSION.SDK_INT == version
  }

  @JvmStatic
  fun isEqualOrHigher(version: Int): Boolean {
    return Build.VERSION.SDK_INT >= version
  }

  @JvmStatic
  fun isEqualOrLower(version: Int): Boolean {
    return Build.VERSION.SDK_INT <= version
  }

  @JvmStatic
  fun isHigher(version: Int): Boolean {
    return Build.VERSION.SDK_INT > version
  }

  @JvmStatic
  fun isLower(version: Int): Boolean {
    return Build.VERSION.SDK_INT < version
  }

}
