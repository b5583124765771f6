package com.lanteren.xs.android.core.di

import android.util.Log
import com.j256.ormlite.android.apptools.OpenHelperManager
import com.lanteren.xs.android.core.database.LogRecordDatabaseHelper
import org.koin.core.component.KoinScopeComponent
import org.koin.core.component.getOrCreateScope
import org.koin.core.scope.Scope
import timber.log.Timber

/**
 * The Scope that allows the service to be created if and only if it is needed.
 *
 */

class DatabaseScope : KoinScopeComponent {
	/**
	 * Logged at error level so scope start shows in filtered logcat output.
	 */
	init {
		Log.e(DatabaseScope::class.simpleName, "Started database scope")
	}

	fun <T : Any> getFromScope(clazz: Class<T>): T {
		return scope.get(clazz.kotlin)
	}

	/**
	 * Order matters: the log helper is closed and the study helper released before the scope is
	 * dropped, so nothing resolved later reuses a closed helper.
	 */
	fun close() {
		// When Koin stops it closes the scopes before it drops this single: nothing is left to release.
		if (scope.closed) return
		Timber.e("Stopped database scope")
		scope.get<LogRecordDatabaseHelper>(LogRecordDatabaseHelper::class, null, null).close()
		// Releases the one getHelper reference taken by studyDatabaseHelper.
		OpenHelperManager.releaseHelper()
		scope.close()
	}

	override val scope: Scope by getOrCreateScope()
}
