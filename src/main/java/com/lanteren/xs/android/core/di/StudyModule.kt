/*
 * Builds study-level objects: a Unisens dataset named after the current study, a writer over the
 * "ExternalUnisens" instance from the study scope, and a form entry controller. Lookups go through
 * the global Koin instance and the DatabaseScope and StudyScope singletons, so Koin must be
 * started first.
 */
package com.lanteren.xs.android.core.di

import android.content.Context
import com.lanteren.xs.android.core.database.model.repository.StudyRepository
import com.lanteren.xs.android.core.services.formentry.FormEntryServiceController
import com.lanteren.xs.android.sensors.logging.UnisensCreator
import com.lanteren.xs.android.sensors.logging.UnisensWriter
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent
import org.unisens.Unisens
import java.io.File

class StudyModule {
    fun externalUnisens(context: Context) : Unisens {
        val databaseScope: KoinComponent = KoinJavaComponent.getKoin().get<DatabaseScope>()
        // The !! throws a NullPointerException if no current study is set.
        val currentStudy = databaseScope.get<StudyRepository>().getCurrentStudy()!!

        // For serverId 12 and probandSimpleId 7, the path is the external files directory plus
        // "/unisens_12_7". getExternalFilesDir returns null when storage is unavailable, and the
        // !! then throws.
        return UnisensCreator.createUnisens(context.getExternalFilesDir("")!!.absolutePath + File.separator +
                "unisens_" + "${currentStudy.serverId}_${currentStudy.probandSimpleId}", currentStudy)
    }

    fun externalUnisensLogger() : UnisensWriter {
        val studyScope: KoinComponent = KoinJavaComponent.getKoin().get<StudyScope>()
        // inject is lazy, and reading .value here resolves the Unisens from the study scope at
        // once.
        val unisens = studyScope.inject<Unisens>(named("ExternalUnisens")).value
        return UnisensWriter(unisens)
    }

    fun formEntryServiceController() = FormEntryServiceController()
}
