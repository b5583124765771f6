/*
 * Wraps a Koin scope that is created on first access to scope, and resolves study objects from it.
 */
package com.lanteren.xs.android.core.di

import android.util.Log
import org.koin.core.component.KoinScopeComponent
import org.koin.core.component.getOrCreateScope
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.unisens.Unisens

class StudyScope : KoinScopeComponent {
    override val scope: Scope by getOrCreateScope()

    init {
        Log.e(StudyScope::class.simpleName, "Started study scope")
    }

    // Handle Closing logic
    fun close() {
        // Closing closes every Unisens entry before saving the dataset.
        val unisens = scope.get<Unisens>(named("ExternalUnisens"))
        unisens.closeAll()
        unisens.save()
    }

    fun <T : Any> getFromScope(clazz: Class<T>) : T {
        // Converts the Java class into a KClass for the Kotlin lookup.
        return scope.get(clazz.kotlin)
    }
}
