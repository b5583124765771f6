/*
 * Creates a Unisens dataset at the given path, tags it with a version attribute and the study's
 * name, server id, proband id, version and file id, sets a start timestamp if none exists, and
 * saves it before returning it.
 */
package com.lanteren.xs.android.sensors.logging

import android.util.Log
import com.lanteren.xs.android.core.database.model.Study
import java.util.Date
import org.unisens.Unisens
import org.unisens.UnisensFactory
import org.unisens.UnisensFactoryBuilder
import timber.log.Timber

object UnisensCreator {
    fun createUnisens(path: String, currentStudy: Study): Unisens {
        val factory: UnisensFactory = UnisensFactoryBuilder.createFactory()
        Timber.log(Log.DEBUG, "Create unisens dataset at $path")
        val unisens = factory.createUnisens(path).apply {
            // write some basic info
            addCustomAttribute("MOVISENSXS_UNISENS_VERSION", "1")
            // set the start date
            if (timestampStart == null) {
                // Only set when missing, so a start time already present is kept.
                timestampStart = Date()
            }
            currentStudy.let {
                // write study related info
                addCustomAttribute("study", it.name)
                // Numeric ids are stored as strings via toString.
                addCustomAttribute("studyId", currentStudy.serverId.toString())
                addCustomAttribute("probandId", currentStudy.probandSimpleId)
                addCustomAttribute("version", currentStudy.version)
                addCustomAttribute(
                    "MOVISENSXS_UNISENS_FILE_ID",
                    currentStudy.unisensFileId.toString()
                )
            }
            // save unisens log
            save()
        }
        return unisens
    }
}
