/*
 * Shows a toast from any thread by posting its creation to the main thread through ThreadUtil; the
 * resource overload also looks up the string there.
 */
package com.lanteren.xs.android.core.utils

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

object ToastUtil {
    fun showToast(context: Context, text: CharSequence, duration: Int) {
        ThreadUtil.runOnMainThread { Toast.makeText(context, text, duration).show() }
    }
    fun showToast(context: Context, @StringRes textId: Int, duration: Int) {
        ThreadUtil.runOnMainThread { Toast.makeText(context, context.getString(textId), duration).show() }
    }
}
