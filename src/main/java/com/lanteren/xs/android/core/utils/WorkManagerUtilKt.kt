/*
 * Exposes WorkManagerUtil's unfinished-work lookup as a WorkManager extension in a Java class
 * named WorkManagerUtilKt.
 */
@file:JvmName("WorkManagerUtilKt")

package com.lanteren.xs.android.core.utils

import androidx.work.WorkInfo
import androidx.work.WorkManager

fun WorkManager.getRunningWorkInfoList(uniqueWorkName: String): List<WorkInfo> =
    WorkManagerUtil.getRunningWorkInfoList(this, uniqueWorkName)
