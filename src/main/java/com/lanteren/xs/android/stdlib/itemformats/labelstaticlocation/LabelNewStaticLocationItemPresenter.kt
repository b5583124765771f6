/*
 * Drives a view that steps through stored static locations that still have no name, lets the user
 * name and tag them, and turns the named ones into a JSON answer. start() loads every unnamed
 * location from the DAO and puts an iterator on the first one. The navigation methods then move
 * currentStaticLocation and refresh the view's buttons and time label. setNameToCurrentLocation
 * writes into the same objects held in staticLocationSet, so the answer method later finds them
 * named, updates them through the DAO and merges them with earlier answers in
 * answeredLocationsSet. Tags are stored as a JSON string list in the staticLocationsTags variable.
 */
package com.lanteren.xs.android.stdlib.itemformats.labelstaticlocation

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.j256.ormlite.dao.Dao
import com.lanteren.xs.android.core.database.model.StaticLocation
import com.lanteren.xs.android.core.sampling.variables.Variable
import com.lanteren.xs.android.core.sampling.variables.Variables
import com.lanteren.xs.android.core.ui.LanterenTag
import com.lanteren.xs.android.core.utils.ExactListIterator
import com.lanteren.xs.android.core.utils.exactListIterator

import java.lang.reflect.Type
import java.util.Date

/**
 * This class contains all logic to save and retrieve static locations. This class implements the corresponding
 * [presenter][LabelNewStaticLocationItemContract.Presenter] interface.
 * The default setup of variables ([variables] in this class), which are either set or requested:
 * * `staticLocationsTags`
 * * `staticLocationsAvailable`
 *
 * @see LabelNewStaticLocationItemContract.Presenter
 *
 * @param view the [View][LabelNewStaticLocationItemContract.View], which this class interacts with
 * @param staticLocationDao the [Dao] to access the database to acquire and store static locations
 * @param variables the essential variables class of XS to use static locations
 */
class LabelNewStaticLocationItemPresenter(
    private val view: LabelNewStaticLocationItemContract.View,
    private val staticLocationDao: Dao<StaticLocation, Int>,
    val variables: Variables = Variables.getInstance(),
) : LabelNewStaticLocationItemContract.Presenter {
    /**
     * staticLocationSet stays null until start(); the iterator stays null when start() finds no
     * unnamed locations; a null current location makes updateUiWithData show the empty view.
     */
    private var staticLocationSet: Set<StaticLocation>? = null
    private var staticLocationIterator: ExactListIterator<StaticLocation>? = null
    private var currentStaticLocation: StaticLocation? = null
    /**
     * Collects earlier answers from addAnsweredLocationsFromJson plus newly named locations; the
     * LinkedHashSet keeps insertion order in the JSON output.
     */
    private val answeredLocationsSet: MutableSet<StaticLocation> = LinkedHashSet()

    private val gson = Gson()

    /**
     * TypeToken keeps the generic type that erasure would drop, so Gson can read and write
     * List<String> and Set<StaticLocation>.
     */
    private val stringCollectionType: Type = object : TypeToken<List<String?>?>() {
    }.type

    private val staticLocationCollectionType: Type = object : TypeToken<Set<StaticLocation>?>() {
    }.type
    private val tagVariable: Variable? = variables["staticLocationsTags"]
    /**
     * Holds "true" or "false" as a string and is rewritten each time an answer is produced.
     */
    private val staticLocationsAvailableVariable: Variable? = Variable.getOrCreateVariable(
        variables,
        "staticLocationsAvailable",
        "String",
        "false",
    )

    override fun getAnswerStringAndSaveIfRequired(itemRequired: Boolean): String? {
        // When the item is required, one unnamed location returns null before anything is saved.
        // For example, three loaded locations with one unnamed give null and no database writes.
        // Otherwise the state is cleared after saving.
        return if (itemRequired) {
            staticLocationSet?.forEach {
                if (it.name.isNullOrEmpty()) return null
            }
            val json = getJsonOfAnsweredLocations()
            saveAnsweredLocations()
            staticLocationsAvailableVariable?.setValue("false")
            currentStaticLocation = null
            staticLocationSet = emptySet()
            // This is an iterator over an empty list, so hasNext and hasPrevious both report
            // false.
            staticLocationIterator = staticLocationSet?.toList()?.exactListIterator()
            json
        } else {
            val json = getJsonOfAnsweredLocations()
            saveAnsweredLocations()
            // The database is queried again after saving, so the variable shows whether unnamed
            // locations remain. For example, with two of three named it becomes "true".
            val preparedQuery = staticLocationDao.queryBuilder().where().isNull("name").prepare()
            val isNotEmpty = staticLocationDao.query(preparedQuery).isNotEmpty()
            staticLocationsAvailableVariable?.setValue(isNotEmpty.toString())
            json
        }
    }

    /**
     * Newly named locations are merged first, so the JSON holds both earlier and new answers.
     */
    private fun getJsonOfAnsweredLocations(): String {
        prepareAnswer()
        return gson.toJson(answeredLocationsSet, staticLocationCollectionType)
    }

    private fun prepareAnswer() {
        answeredLocationsSet.addAll(getNewLabeledLocations())
    }

    private fun getNewLabeledLocations() =
        staticLocationSet?.filter { !it.name.isNullOrEmpty() } ?: emptyList()

    /**
     * Only locations with a non-empty name are updated; unnamed rows stay unchanged in the
     * database.
     */
    private fun saveAnsweredLocations() {
        getNewLabeledLocations().forEach { staticLocationDao.update(it) }
    }

    override fun setTags() {
        tagVariable?.let { variable ->
            val tagsFromVar: List<String> = gson.fromJson(variable.getValue(), stringCollectionType)
            // The name split on ";" gives the checked tags, so "home;work" yields two. The
            // variable's list is then added as unchecked tags.
            val tagsFromMap = currentStaticLocation?.name?.split(";")
                ?: listOf<String>()
            val tagSet = tagsFromMap.map { LanterenTag(name = it, isChecked = true) }.toHashSet()
            tagSet.addAll(tagsFromVar.map { LanterenTag(name = it, isChecked = false) })
            view.setTagsToTagView(tags = tagSet)
        }
    }

    override fun addTag(newTag: String) {
        tagVariable?.let {
            val oldTagList: List<String> = gson.fromJson(it.getValue(), stringCollectionType)
            // The new tag goes first and the old tags follow; duplicates are not checked.
            val newTagList = mutableListOf<String>(newTag).apply { addAll(oldTagList) }
            it.setValue(gson.toJson(newTagList, stringCollectionType))
        }
    }

    override fun addAnsweredLocationsFromJson(answerText: String) {
        // Earlier answers are merged in, so a reopened item returns them together with newly
        // labeled locations.
        val answeredLocations: Collection<StaticLocation> = gson.fromJson(answerText, staticLocationCollectionType)
        answeredLocationsSet.addAll(answeredLocations)
    }

    override fun updateUiWithData() {
        currentStaticLocation?.let {
            view.buildLabelStaticLocationUi()
            view.updateButtons(
                hasNextLocation = staticLocationIterator?.hasNext() ?: false,
                hasPreviousLocation = staticLocationIterator?.hasPrevious() ?: false,
            )
            // A null timestamp is shown as epoch 0.
            view.addTimeToLabel(Date(it.timeStamp ?: 0L))
        } ?: view.showNoStaticLocationToLabelView()
    }

    override fun goToNextLocation() {
        // The buttons are recomputed after the move, so they reflect the new iterator position.
        currentStaticLocation = staticLocationIterator?.next()
        view.updateButtons(
            hasNextLocation = staticLocationIterator?.hasNext() ?: false,
            hasPreviousLocation = staticLocationIterator?.hasPrevious() ?: false,
        )
        view.showCurrentLocation(currentStaticLocation)
        currentStaticLocation?.let { view.addTimeToLabel(Date(it.timeStamp ?: 0L)) }
    }

    override fun goToPreviousLocation() {
        currentStaticLocation = staticLocationIterator?.previous()
        view.updateButtons(
            hasNextLocation = staticLocationIterator?.hasNext() ?: false,
            hasPreviousLocation = staticLocationIterator?.hasPrevious() ?: false,
        )
        view.showCurrentLocation(currentStaticLocation)
        currentStaticLocation?.let { view.addTimeToLabel(Date(it.timeStamp ?: 0L)) }
    }

    /**
     * Works like navigation but does not update the time label.
     */
    override fun mapIsReady() {
        view.updateButtons(
            hasNextLocation = staticLocationIterator?.hasNext() ?: false,
            hasPreviousLocation = staticLocationIterator?.hasPrevious() ?: false,
        )
        view.showCurrentLocation(currentStaticLocation)
    }

    override fun setNameToCurrentLocation(name: String) {
        // toList copied references, so this name also shows up in staticLocationSet for
        // getNewLabeledLocations.
        currentStaticLocation?.name = name
        view.updateButtons(
            hasNextLocation = staticLocationIterator?.hasNext() ?: false,
            hasPreviousLocation = staticLocationIterator?.hasPrevious() ?: false,
        )
    }

    override fun start() {
        // The query selects rows with a null name only. An empty result leaves the iterator and
        // currentStaticLocation null.
        val query = staticLocationDao.queryBuilder().where().isNull("name").prepare()
        staticLocationSet = staticLocationDao.query(query).toMutableSet()
        staticLocationIterator =
            if (staticLocationSet?.isNotEmpty() == true) staticLocationSet?.toList()?.exactListIterator() else null
        currentStaticLocation = staticLocationIterator?.next()
    }

    override fun stop() {
        // intentionally left empty
    }
}
