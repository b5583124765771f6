package com.lanteren.xs.android.core.di

import android.content.ContentResolver
import android.content.Context
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.bluetooth.util.AlgorithmContainer
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentThirdPartyAppViewModel
import com.lanteren.xs.android.core.informedconsent.repository.ThirdPartyAppInstallationRepository
import com.lanteren.xs.android.stdlib.sampling.actions.audioclassifier.AudioClassifierDataProvider
import com.lanteren.xs.android.stdlib.sampling.helper.ThirdPartyDescription
import com.lanteren.xs.android.stdlib.sampling.logconditions.audiosens.AudioSensProvider
import org.koin.core.qualifier.TypeQualifier
import org.koin.java.KoinJavaComponent

/**
 * Module used to define most core dependencies
 *
 */
class CoreModule {

	/**
	 * Provides an instance of the [ContentResolver] class.
	 *
	 * @param context the [Context] of the application
	 *
	 * @return the [ContentResolver] of the application
	 */
	fun contentResolver(context: Context): ContentResolver {
		// The resolver is shared by the audio providers below.
		return context.contentResolver
	}

	/**
	 * Provides an instance of the [Context] class.
	 *
	 * @return the application's [Context]
	 */
	fun context(): Context {
		// Resolves the Context registered under the lanterenXS qualifier, so this only works after
		// the application has started that container.
		return KoinJavaComponent.getKoin()
			.get(Context::class, TypeQualifier(lanterenXS::class), null)
	}

	/**
	 * Provides an instance of the [AlgorithmContainer] class.
	 *
	 * @return the application's [AlgorithmContainer] instance
	 */
	fun algorithmContainer(): AlgorithmContainer {
		// A new container is built on each call; sharing one instance is up to the caller's scope.
		return AlgorithmContainer()
	}

	/**
	 * Provides an instance of the [AudioClassifierDataProvider] class.
	 *
	 * @param contentResolver The [ContentResolver] of the application
	 *
	 * @return the application's [AudioClassifierDataProvider] instance
	 */
	fun audioClassifierDataProvider(contentResolver: ContentResolver): AudioClassifierDataProvider {
		return AudioClassifierDataProvider(contentResolver)
	}

	/**
	 * Provides an instance of the [AudioSensProvider] class.
	 *
	 * @param contentResolver The [ContentResolver] of the application
	 *
	 * @return the application's [AudioSensProvider] instance
	 */
	fun audioSenseDataProvider(contentResolver: ContentResolver): AudioSensProvider {
		return AudioSensProvider(contentResolver)
	}

	/**
	 * The repository gets the Context passed in here, which is normally the application Context
	 * from context().
	 */
	internal fun thirdPartyAppInstallationRepository(context: Context): ThirdPartyAppInstallationRepository {
		return ThirdPartyAppInstallationRepository(context)
	}

	/**
	 * The view model is built from the given third party description, so each description gets its
	 * own view model.
	 */
	internal fun informedConsentThirdPartyAppViewModel(
		therapyDescription: ThirdPartyDescription<*>,
		repo: ThirdPartyAppInstallationRepository
	): InformedConsentThirdPartyAppViewModel {
		return InformedConsentThirdPartyAppViewModel(therapyDescription, repo)
	}

}
