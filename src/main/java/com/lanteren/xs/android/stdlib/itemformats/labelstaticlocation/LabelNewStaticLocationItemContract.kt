package com.lanteren.xs.android.stdlib.itemformats.labelstaticlocation

import com.lanteren.xs.android.core.BasePresenter
import com.lanteren.xs.android.core.BaseView
import com.lanteren.xs.android.core.database.model.StaticLocation
import com.lanteren.xs.android.core.ui.LanterenTag

import java.util.Date

/**
 * This is the contract for [LabelNewStaticLocationItemView] and [LabelNewStaticLocationItemPresenter].
 * Both will implement the respective interfaces.
 */
interface LabelNewStaticLocationItemContract {
    interface View : BaseView<Presenter> {
        /**
         * Builds the labeling screen; the presenter calls this only while a current location
         * exists.
         */
        fun buildLabelStaticLocationUi()

        fun addTimeToLabel(date: Date)

        fun setTagsToTagView(tags: Set<LanterenTag>)

        /**
         * Called again after every navigation step and rename, so both flags always reflect the
         * iterator position.
         */
        fun updateButtons(hasNextLocation: Boolean, hasPreviousLocation: Boolean)

        /**
         * May receive null when there is no current location.
         */
        fun showCurrentLocation(staticLocation: StaticLocation?)

        /**
         * Shown instead of the labeling screen when no unnamed location is loaded.
         */
        fun showNoStaticLocationToLabelView()
    }

    interface Presenter : BasePresenter {
        /**
         * Returns the answered locations as JSON and saves the newly labeled ones.
         * Returns null if the item is required and a location is still unnamed.
         */
        fun getAnswerStringAndSaveIfRequired(itemRequired: Boolean): String?

        fun setTags()

        /**
         * Prepends the tag to the stored tag list, so the newest tag comes first.
         */
        fun addTag(newTag: String)

        fun updateUiWithData()

        fun goToNextLocation()

        fun goToPreviousLocation()

        fun mapIsReady()

        fun setNameToCurrentLocation(name: String)

        /**
         * Add serialized [StaticLocation]s to the answeredLocationsSet, which will be returned
         * with the answer string.
         */
        fun addAnsweredLocationsFromJson(answerText: String)
    }
}
