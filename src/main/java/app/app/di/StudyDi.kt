/*
 * Builds a Koin module whose study scope yields a form-entry controller, an external Unisens
 * instance and its writer, each created at most once per scope instance and resolved by type and
 * name.
 */
package app.di

import android.content.Context
import com.lanteren.xs.android.core.di.StudyModule
import com.lanteren.xs.android.core.di.StudyScope
import com.lanteren.xs.android.core.services.formentry.FormEntryServiceController
import com.lanteren.xs.android.sensors.logging.UnisensWriter
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.unisens.Unisens

// Study-scoped definitions, all served by one StudyModule instance per Koin module
fun studyScopeModule(): Module = module {
    val module = StudyModule()

    scope<StudyScope> {
        scoped<FormEntryServiceController> { module.formEntryServiceController() }
        // Context is resolved from Koin when this scope first asks for the Unisens instance.
        scoped<Unisens>(named("ExternalUnisens")) { module.externalUnisens(get<Context>()) }
        scoped<UnisensWriter>(named("ExternalUnisensWriter")) { module.externalUnisensLogger() }
    }
}

/**
 * The receiver is not read; each call builds a new module with its own StudyModule.
 */
fun StudyModule.toModule(): Module = studyScopeModule()
