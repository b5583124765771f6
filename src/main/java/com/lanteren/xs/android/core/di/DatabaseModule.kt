package com.lanteren.xs.android.core.di

import android.content.Context
import com.polidea.rxandroidble2.RxBleClient
import com.j256.ormlite.android.apptools.OpenHelperManager
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.bluetooth.contract.BluetoothContract
import com.lanteren.xs.android.core.bluetooth.controller.BluetoothController
import com.lanteren.xs.android.core.database.LogRecordDatabaseHelper
import com.lanteren.xs.android.core.database.StudyDatabaseHelper
import com.lanteren.xs.android.core.database.model.algorithm.repository.AlgorithmRepository
import com.lanteren.xs.android.core.database.model.algorithm.repository.AlgorithmVariableRepository
import com.lanteren.xs.android.core.database.model.algorithm.repository.LanterenSensorRepository
import com.lanteren.xs.android.core.database.model.repository.FlowNodePropertyRepository
import com.lanteren.xs.android.core.database.model.repository.InformedConsentRepository
import com.lanteren.xs.android.core.database.model.repository.StudyRepository
import com.lanteren.xs.android.core.database.model.repository.StudyWarningRepository
import org.koin.core.qualifier.TypeQualifier
import org.koin.java.KoinJavaComponent

/**
 * Module used to define database dependencies
 *
 */
class DatabaseModule {

	/**
	 * Provides an instance of the [Context] class.
	 *
	 * @return the application's [Context]
	 */
	fun context(): Context {
		// Same lookup as in CoreModule, so both modules resolve the same application Context.
		return KoinJavaComponent.getKoin()
			.get(Context::class, TypeQualifier(lanterenXS::class), null)
	}

	/**
	 * Provides an instance of the [StudyDatabaseHelper] class.
	 *
	 * @param context the application's [Context]
	 *
	 * @return the application's [StudyDatabaseHelper] instance
	 */
	fun studyDatabaseHelper(context: Context): StudyDatabaseHelper {
		// OpenHelperManager counts each getHelper call; each one must be matched by releaseHelper,
		// which DatabaseScope.close does once.
		return OpenHelperManager.getHelper(context, StudyDatabaseHelper::class.java)
	}

	/**
	 * Provides an instance of the [AlgorithmVariableRepository] class.
	 *
	 * @param studyDatabaseHelper the application's [StudyDatabaseHelper] instance
	 *
	 * @return the application's [AlgorithmVariableRepository] instance
	 */
	fun algorithmVariableDao(studyDatabaseHelper: StudyDatabaseHelper): AlgorithmVariableRepository {
		// Every repository below wraps DAOs from the one helper passed in, so they share its
		// database connection.
		return AlgorithmVariableRepository(studyDatabaseHelper.algorithmVariablesDao)
	}

	/**
	 * Provides an instance of the [AlgorithmRepository] class.
	 *
	 * @param studyDatabaseHelper the application's [StudyDatabaseHelper] instance
	 *
	 * @return the application's [AlgorithmRepository] instance
	 */
	fun algorithmRepository(studyDatabaseHelper: StudyDatabaseHelper): AlgorithmRepository {
		// The algorithm sensor DAO is given both here and to the sensor repository, so both
		// repositories work on the same link table.
		return AlgorithmRepository(
			algorithmDao = studyDatabaseHelper.algorithmDao,
			algorithmSensorDao = studyDatabaseHelper.algorithmSensorDao
		)
	}

	/**
	 * Provides an instance of the [InformedConsentRepository] class.
	 *
	 * @param studyDatabaseHelper the application's [StudyDatabaseHelper] instance
	 *
	 * @return the application's [InformedConsentRepository] instance
	 */
	fun informedConsentRepository(studyDatabaseHelper: StudyDatabaseHelper): InformedConsentRepository {
		return InformedConsentRepository(informedConsentDao = studyDatabaseHelper.informedConsentDao)
	}

	/**
	 * Provides an instance of the [StudyRepository] class.
	 *
	 * @param studyDatabaseHelper the application's [StudyDatabaseHelper] instance
	 *
	 * @return the application's [StudyRepository] instance
	 */
	fun studyRepository(studyDatabaseHelper: StudyDatabaseHelper): StudyRepository {
		return StudyRepository(studyDao = studyDatabaseHelper.studyDao)
	}

	/**
	 * Provides an instance of the [FlowNodePropertyRepository] class.
	 *
	 * @param studyDatabaseHelper the application's [StudyDatabaseHelper] instance
	 *
	 * @return the application's [FlowNodePropertyRepository] instance
	 */
	fun flowNodePropertyRepository(studyDatabaseHelper: StudyDatabaseHelper): FlowNodePropertyRepository {
		return FlowNodePropertyRepository(flowNodePropertyDao = studyDatabaseHelper.flowNodePropertyDao)
	}

	/**
	 * Provides an instance of the [LanterenSensorRepository] class.
	 *
	 * @param studyDatabaseHelper the application's [StudyDatabaseHelper] instance
	 *
	 * @return the application's [LanterenSensorRepository] instance
	 */
	fun sensorRepository(studyDatabaseHelper: StudyDatabaseHelper): LanterenSensorRepository {
		// Uses the same algorithm sensor DAO as algorithmRepository so sensor links stay
		// consistent across both repositories.
		return LanterenSensorRepository(
			lanterenSensorDao = studyDatabaseHelper.lanterenSensorDao,
			algorithmSensorDao = studyDatabaseHelper.algorithmSensorDao
		)
	}

	/**
	 * Provides an instance of the [LogRecordDatabaseHelper] class.
	 *
	 * @param context the application's [Context]
	 *
	 * @return the application's [LogRecordDatabaseHelper] instance
	 */
	fun logDatabaseHelper(context: Context): LogRecordDatabaseHelper {
		// The log database has its own helper and lifecycle, separate from the OpenHelperManager
		// study helper.
		return LogRecordDatabaseHelper.getHelper(context)
	}

	/**
	 * Provides an instance of the [StudyWarningRepository] class.
	 *
	 * @param studyDatabaseHelper the application's [StudyDatabaseHelper] instance
	 *
	 * @return the application's [StudyWarningRepository] instance
	 */
	fun studyWarningRepository(studyDatabaseHelper: StudyDatabaseHelper): StudyWarningRepository {
		return StudyWarningRepository(studyWarningDao = studyDatabaseHelper.warningDao)
	}

	/**
	 * Provides an instance of the [BluetoothController] class.
	 *
	 * @param context the application's [Context]
	 *
	 * @param algorithmRepository the application's [AlgorithmRepository] instance
	 *
	 * @param sensorRepository the application's [LanterenSensorRepository] instance
	 *
	 * @param service the application's [BluetoothContract.Service] instance
	 *
	 * @return the application's [BluetoothController] instance
	 */
	fun bluetoothController(
		service: BluetoothContract.Service,
		context: Context,
		algorithmRepository: AlgorithmRepository,
		sensorRepository: LanterenSensorRepository
	): BluetoothContract.Controller {
		// The BLE client is built from the given Context each time this is resolved.
		return BluetoothController(
			service = service,
			bleClient = RxBleClient.create(context),
			algorithmRepository = algorithmRepository,
			sensorRepository = sensorRepository
		)
	}
}
