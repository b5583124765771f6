/*
 * Blocks on WorkManager's future for one unique work name and keeps only the entries whose state
 * is not finished.
 */
package com.lanteren.xs.android.core.utils

import androidx.work.WorkInfo
import androidx.work.WorkManager

object WorkManagerUtil {
    fun getRunningWorkInfoList(workManager: WorkManager, uniqueWorkName: String): List<WorkInfo> =
        workManager.getWorkInfosForUniqueWork(uniqueWorkName).get()
            .filter { workInfo -> !workInfo.state.isFinished }
}
