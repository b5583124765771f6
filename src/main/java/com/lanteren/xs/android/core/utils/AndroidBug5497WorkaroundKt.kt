/*
 * Lets an activity call assistActivity() on itself by delegating to the companion method.
 */
package com.lanteren.xs.android.core.utils

import android.app.Activity

fun Activity.assistActivity() {
  AndroidBug5497Workaround.assistActivity(this)
}
