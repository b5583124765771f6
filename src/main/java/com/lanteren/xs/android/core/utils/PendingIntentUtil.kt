/*
 * Wraps the three PendingIntent factory methods so callers pass plain flags plus a mutability
 * choice. On Android S and above, FLAG_MUTABLE or FLAG_IMMUTABLE is ORed into the flags. Below S,
 * the flags pass through unchanged. The IntDef limits flags to the four re-exported non-mutability
 * constants.
 */
package com.lanteren.xs.android.core.utils

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.IntDef

/**
 * Suppresses the WrongConstant lint check for the whole object, which covers the combined flag
 * values handed to the platform factories.
 */
@SuppressLint("WrongConstant")
object PendingIntentUtil {
    /**
     * SOURCE retention keeps this annotation only for lint and IDE checks; it is not kept in the
     * compiled class.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(
        FLAG_ONE_SHOT,
        FLAG_NO_CREATE,
        FLAG_CANCEL_CURRENT,
        FLAG_UPDATE_CURRENT,
        PendingIntent.FLAG_ONE_SHOT,
        PendingIntent.FLAG_NO_CREATE,
        PendingIntent.FLAG_CANCEL_CURRENT,
        PendingIntent.FLAG_UPDATE_CURRENT,
    )
    annotation class PendingIntentFlagsWithoutMutability

    const val FLAG_ONE_SHOT: Int = PendingIntent.FLAG_ONE_SHOT
    const val FLAG_NO_CREATE: Int = PendingIntent.FLAG_NO_CREATE
    const val FLAG_CANCEL_CURRENT: Int = PendingIntent.FLAG_CANCEL_CURRENT
    const val FLAG_UPDATE_CURRENT: Int = PendingIntent.FLAG_UPDATE_CURRENT

    /**
     * For example, FLAG_UPDATE_CURRENT with isMutable false becomes FLAG_UPDATE_CURRENT or
     * FLAG_IMMUTABLE on S and above, and stays FLAG_UPDATE_CURRENT below S.
     */
    fun getActivity(context: Context, requestCode: Int, intent: Intent, @PendingIntentFlagsWithoutMutability flags: Int, isMutable: Boolean = false
    ): PendingIntent = PendingIntent.getActivity(
            context,
            requestCode,
            intent,
            if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.S)) flags or
                if (isMutable) PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_IMMUTABLE
            else flags
        )

    /**
     * Applies the same mutability rule as getActivity.
     */
    fun getBroadcast(context: Context, requestCode: Int, intent: Intent, @PendingIntentFlagsWithoutMutability flags: Int, isMutable: Boolean = false
    ): PendingIntent = PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.S)) flags or
                if (isMutable) PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_IMMUTABLE
            else flags
        )

    /**
     * Applies the same mutability rule as getActivity.
     */
    fun getService(context: Context, requestCode: Int, intent: Intent, @PendingIntentFlagsWithoutMutability flags: Int, isMutable: Boolean = false
    ): PendingIntent = PendingIntent.getService(
            context,
            requestCode,
            intent,
            if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.S)) flags or
                if (isMutable) PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_IMMUTABLE
            else flags
        )
}
