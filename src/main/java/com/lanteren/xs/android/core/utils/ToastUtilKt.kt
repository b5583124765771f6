/*
 * Lets a Context show a toast directly by delegating to ToastUtil, compiled into a Java class
 * named ToastUtilKt.
 */
@file:JvmName("ToastUtilKt")

package com.lanteren.xs.android.core.utils

import android.content.Context
import androidx.annotation.StringRes

fun Context.showToast(text: CharSequence, duration: Int) {
    ToastUtil.showToast(this, text, duration)
}

fun Context.showToast(@StringRes textId: Int, duration: Int) {
    ToastUtil.showToast(this, textId, duration)
}
