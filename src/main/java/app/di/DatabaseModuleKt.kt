/*
 * Builds a Koin module from the factory methods of one DatabaseModule instance. Dependencies are
 * resolved through Koin in a chain: the context feeds the two database helpers, the study helper
 * feeds the repositories, and the Bluetooth controller combines a caller-supplied service with the
 * context and two repositories.
 */
package app.di

import android.content.Context

import com.lanteren.xs.android.core.bluetooth.contract.BluetoothContract
import com.lanteren.xs.android.core.database.LogRecordDatabaseHelper
import com.lanteren.xs.android.core.database.StudyDatabaseHelper
import com.lanteren.xs.android.core.database.model.algorithm.repository.AlgorithmRepository
import com.lanteren.xs.android.core.database.model.algorithm.repository.AlgorithmVariableRepository
import com.lanteren.xs.android.core.database.model.algorithm.repository.LanterenSensorRepository
import com.lanteren.xs.android.core.database.model.repository.FlowNodePropertyRepository
import com.lanteren.xs.android.core.database.model.repository.InformedConsentRepository
import com.lanteren.xs.android.core.database.model.repository.StudyRepository
import com.lanteren.xs.android.core.database.model.repository.StudyWarningRepository
import com.lanteren.xs.android.core.di.DatabaseModule
import com.lanteren.xs.android.core.di.DatabaseScope

import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * The receiver is ignored, so the module is built from a new DatabaseModule rather than the
 * instance this is called on.
 */
fun DatabaseModule.createKoinModuleFor(): Module = createKoinModule()

/**
 * Each call returns a new Module backed by its own DatabaseModule instance.
 */
fun createKoinModule(): Module = module { createDatabaseModule() }

// The context is a singleton, the database helpers and repositories live in the
// DatabaseScope, and a new Bluetooth controller is built for each request.
private fun Module.createDatabaseModule() {
    // This single instance is captured by every definition lambda below, so all of them share it.
    val m = DatabaseModule()

    single<Context> { _ ->
        m.context()
    } bind Context::class

    // Scoped definitions resolve only from a Koin scope created for DatabaseScope, and each such
    // scope keeps its own helpers and repositories until it is closed.
    scope<DatabaseScope> {
        // The Context lookup falls back to the root-level single defined above.
        scoped<StudyDatabaseHelper> { _ ->
            val c = get<Context>()
            m.studyDatabaseHelper(c)
        } bind StudyDatabaseHelper::class

        scoped<LogRecordDatabaseHelper> { _ ->
            val c = get<Context>()
            m.logDatabaseHelper(c)
        } bind LogRecordDatabaseHelper::class

        // All seven repositories take the same scoped StudyDatabaseHelper, so within one scope
        // they share one helper and none of them uses the log helper.
        scoped<StudyRepository> { _ ->
            val h = get<StudyDatabaseHelper>()
            m.studyRepository(h)
        } bind StudyRepository::class

        scoped<StudyWarningRepository> { _ ->
            val h = get<StudyDatabaseHelper>()
            m.studyWarningRepository(h)
        } bind StudyWarningRepository::class

        scoped<InformedConsentRepository> { _ ->
            val h = get<StudyDatabaseHelper>()
            m.informedConsentRepository(h)
        } bind InformedConsentRepository::class

        scoped<FlowNodePropertyRepository> { _ ->
            val h = get<StudyDatabaseHelper>()
            m.flowNodePropertyRepository(h)
        } bind FlowNodePropertyRepository::class

        scoped<AlgorithmRepository> { _ ->
            val h = get<StudyDatabaseHelper>()
            m.algorithmRepository(h)
        } bind AlgorithmRepository::class

        scoped<LanterenSensorRepository> { _ ->
            val h = get<StudyDatabaseHelper>()
            m.sensorRepository(h)
        } bind LanterenSensorRepository::class

        scoped<AlgorithmVariableRepository> { _ ->
            val h = get<StudyDatabaseHelper>()
            m.algorithmVariableDao(h)
        } bind AlgorithmVariableRepository::class

        // Callers must pass a BluetoothContract.Service, e.g. get { parametersOf(service) },
        // because params.get fails without it. The repositories are looked up in the current
        // scope, so the controller has to be requested from a DatabaseScope instance.
        factory<BluetoothContract.Controller> { params ->
            val sv = params.get<BluetoothContract.Service>()
            m.bluetoothController(
                sv,
                get<Context>(),
                get<AlgorithmRepository>(),
                get<LanterenSensorRepository>()
            )
        } bind BluetoothContract.Controller::class
    }
}
