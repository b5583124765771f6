package com.lanteren.xs.android.core.informedconsent.presenter

import com.lanteren.thirdparty.ThirdPartyInitialData
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentThirdPartyAppContract
import com.lanteren.xs.android.stdlib.sampling.helper.ThirdPartyDescription
import kotlinx.serialization.json.Json

/**
 * Walks the app descriptions with one shared list iterator, so every method below moves or reads
 * the same cursor.
 */
internal class InformedConsentThirdPartyAppPresenter(
    private val view: InformedConsentThirdPartyAppContract.View,
    thirdPartyAppList: List<ThirdPartyDescription<out ThirdPartyInitialData>>
): InformedConsentThirdPartyAppContract.Presenter {

    private val appDescriptionListIterator = thirdPartyAppList.listIterator()

    private var actualAppDescription: ThirdPartyDescription<out ThirdPartyInitialData>? = null
        private set

    override fun start() {}
    override fun stop() {}

    /**
     * Also records the returned description as the actual one; throws NoSuchElementException when
     * none remain.
     */
    override fun getNextAppDescription() = appDescriptionListIterator.next().apply {
        actualAppDescription = this
    }

    override fun hasNextAppDescription() = appDescriptionListIterator.hasNext()

    /**
     * Null leaves the cursor untouched. Otherwise the cursor advances from where it stands until
     * an equal description is read; if none matches, the last one read stays actual.
     */
    override fun setActualAppDescription(appDescription: ThirdPartyDescription<out ThirdPartyInitialData>?) {
        appDescription?.let {
            do {
                val actual = getNextAppDescription()
            } while (actual != it && hasNextAppDescription())
        }
    }

    override fun getActualAppDescription() = actualAppDescription

    override fun moveToPreviousAppDescription() {
        if (appDescriptionListIterator.hasPrevious()) {
            appDescriptionListIterator.previous()
        }
    }

    /**
     * Advances the cursor and makes the next description the actual one. The second argument tells
     * the view whether more remain after this one. At the end, returns false without calling the view.
     */
    override fun navigateToNextAppDescription(): Boolean {
        return if (appDescriptionListIterator.hasNext()) {
            // the next description is handed to the view as a JSON string
            view.navigateTo(
                Json.encodeToString(
                    ThirdPartyDescription.serializer(ThirdPartyInitialData.serializer()),
                    getNextAppDescription() as ThirdPartyDescription<ThirdPartyInitialData>
                ),
                appDescriptionListIterator.hasNext()
            )
            true
        } else false
    }

}
