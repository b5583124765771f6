/*
 * Starts Koin with an application binding, the core, database and study modules, and two modules
 * that each hold one scope-owning singleton and close it when it is dropped. getFromDatabaseScope
 * and getFromStudyScope resolve a class through those singletons, so start must have run before
 * either is called. reloadDatabaseScope unloads and then reloads the database scope module, which
 * closes the old singleton so that a later lookup builds a new one.
 */
package com.lanteren.xs.android.core.di

import android.app.Application
import android.content.Context
import com.lanteren.xs.android.core.application.lanterenXS
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module
import org.koin.dsl.onClose
import org.koin.java.KoinJavaComponent
import app.di.createKoinModuleFor
import app.di.koinModule
import app.di.toModule

val databaseScopeModule: Module = module {
    // The onClose callback gets a nullable instance, which is null if the single was never
    // created, so close runs only on a built instance.
    single { DatabaseScope() } onClose {
        it?.close()
    }
}

val studyScopeModule: Module = module {
    single { StudyScope() } onClose {
        it?.close()
    }
}


fun <T : Any> getFromDatabaseScope(clazz: Class<T>): T =
    KoinJavaComponent.getKoin().get<DatabaseScope>().getFromScope(clazz)

fun <T : Any> getFromStudyScope(clazz: Class<T>): T =
    KoinJavaComponent.getKoin().get<StudyScope>().getFromScope(clazz)

// Drops the database scope singleton and registers its module again.
fun reloadDatabaseScope() {
    val koin = KoinJavaComponent.getKoin()
    // Unloading comes first, so the existing instance is dropped and its onClose runs before the
    // module is registered again.
    koin.unloadModules(listOf(databaseScopeModule))
    koin.loadModules(listOf(databaseScopeModule))
}

@JvmOverloads
fun start(application: Application, testModule: Module = Module()) {
    startKoin {
        androidContext(application)
        modules(
            module {
                // Registered under the lanterenXS qualifier and also bound to Context, so either
                // type resolves to this application.
                single<Application>(named<lanterenXS>()) {
                    application
                } bind Context::class
            },
            CoreModule().koinModule,
            DatabaseModule().createKoinModuleFor(),
            StudyModule().toModule(),
            databaseScopeModule,
            studyScopeModule,
            testModule
        )
    }
}
