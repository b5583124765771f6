package app.di

import android.content.ContentResolver
import android.content.Context

import com.lanteren.xs.android.core.bluetooth.util.AlgorithmContainer
import com.lanteren.xs.android.core.di.CoreModule
import com.lanteren.xs.android.core.di.DatabaseScope
import com.lanteren.xs.android.core.di.StudyScope
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentThirdPartyAppViewModel
import com.lanteren.xs.android.core.informedconsent.repository.ThirdPartyAppInstallationRepository
import com.lanteren.xs.android.core.utils.PermissionUtil
import com.lanteren.xs.android.stdlib.sampling.actions.audioclassifier.AudioClassifierDataProvider
import com.lanteren.xs.android.stdlib.sampling.helper.ThirdPartyDescription
import com.lanteren.xs.android.stdlib.sampling.logconditions.audiosens.AudioSensProvider

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

// Koin definitions backed by the provider methods of a fresh CoreModule instance.
val coreServicesModule: Module
    get() = module {
        // Created once each time the getter builds the module, so every definition below shares
        // this one instance; since the property has a getter, each read of coreServicesModule
        // builds a new module with its own CoreModule.
        val coreModule = CoreModule()

        single { _ -> coreModule.context() } bind Context::class

        single { _ -> coreModule.contentResolver(get()) } bind ContentResolver::class

        single { _ -> coreModule.thirdPartyAppInstallationRepository(get()) } bind ThirdPartyAppInstallationRepository::class

        // The ThirdPartyDescription comes from the parameters the caller passes when requesting
        // this ViewModel, so resolving it without that parameter fails; the second argument is
        // resolved from the container.
        viewModel { params ->
            coreModule.informedConsentThirdPartyAppViewModel(
                params.get<ThirdPartyDescription<*>>(),
                get())
        } bind InformedConsentThirdPartyAppViewModel::class

        single { _ -> coreModule.audioClassifierDataProvider(get()) } bind AudioClassifierDataProvider::class

        single { _ -> coreModule.audioSenseDataProvider(get()) } bind AudioSensProvider::class

        single { _ -> coreModule.algorithmContainer() } bind AlgorithmContainer::class

        // The two scope objects are built directly rather than through coreModule, one per
        // container.
        single { _ -> DatabaseScope() } bind DatabaseScope::class

        single { _ -> StudyScope() } bind StudyScope::class

        // Factory, so each resolution yields a new PermissionUtil.
        factory { _ -> PermissionUtil() }
    }

/**
 * The receiver is not used; reading this on any CoreModule returns a freshly built
 * coreServicesModule.
 */
val CoreModule.koinModule: Module
    get() = coreServicesModule
