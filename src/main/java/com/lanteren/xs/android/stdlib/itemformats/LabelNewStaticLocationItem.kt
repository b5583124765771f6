/*
 * Shows a map and a tag picker so a participant can step through static locations one at a time
 * and label each one with tags. The result is stored as a string answer. All logic is delegated to
 * the presenter from getPresenter, which is built over the static location DAO. The methods
 * implementing the contract's View interface only draw what they are handed. init and resume feed
 * any saved answer JSON to the presenter before asking it to refresh the UI. The map arrives
 * asynchronously: onMapReady stores it and notifies the presenter, and showCurrentLocation draws
 * nothing until then.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.database.model.StaticLocation
import com.lanteren.xs.android.core.forms.PresenterItemFormat
import com.lanteren.xs.android.core.ui.LanterenTag
import com.lanteren.xs.android.core.ui.LanterenTagView
import com.lanteren.xs.android.stdlib.itemformats.labelstaticlocation.LabelNewStaticLocationItemContract
import com.lanteren.xs.android.stdlib.itemformats.labelstaticlocation.LabelNewStaticLocationItemPresenter

import java.sql.SQLException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.javarosa.core.model.data.IAnswerData
import org.javarosa.core.model.data.StringData
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.logic.IFormController

/**
 * [PresenterItemFormat] to show and label newly captured static locations.
 */
@ItemFormatAnnotation(
        appearance = "com.lanteren.xs.android.stdlib.itemformats.LabelNewStaticLocationItem",
        category = "Geo",
        control = "input",
        datatype = "string",
        description = "Label new static locations which were recorded by 'Log Static Location' block",
        name = "Label Static Locations ",
        visibility = Level.DEVELOPER,
        weight = "30")
class LabelNewStaticLocationItem(context: Context, private val formEntryPrompt: FormEntryPrompt, formController: IFormController?) : PresenterItemFormat<LabelNewStaticLocationItemContract.Presenter>(context, formEntryPrompt, formController), OnMapReadyCallback, LabelNewStaticLocationItemContract.View {
    @ItemFormatPropertyAnnotation(defaultValue = "false",
            description = "If this value is true, a participant can select multiple tags to describe the location. If not, only one tag at a time can be selected.",
            name = "Allow Multi Tag Selection",
            validation = "required:true,  boolean:true",
            visibility = Level.DEVELOPER)
    /**
     * Nullable, and read only once in buildLabelStaticLocationUi, where null counts as false.
     * Changing it after the UI is built does not reach the tag view.
     */
    var allowMultipleTags: Boolean? = false

    @ItemFormatPropertyAnnotation(defaultValue = "false",
            description = "If this value is true, a participant can add new tags if there is no tag which fits him. If not, only tags can be used which are specified in 'Log Static Location'.",
            name = "Allow Adding Tags",
            validation = "required:true,  boolean:true",
            visibility = Level.DEVELOPER)
    /**
     * Null is treated as false when copied into the tag view's addMode, which turns off adding
     * tags.
     */
    var addNewTags: Boolean? = true

    /**
     * These views stay null until buildLabelStaticLocationUi runs, and map stays null until
     * onMapReady. Every use goes through ?. so calls made earlier do nothing.
     */
    private var timeLabel: TextView? = null
    private var tagView: LanterenTagView? = null
    private var nextButton: Button? = null
    private var previousButton: Button? = null
    private var map: GoogleMap? = null

    /**
     * Creates the presenter this view delegates its logic to.
     *
     * @param application the application context
     * @return the presenter
     */
    @Throws(SQLException::class)
    override fun getPresenter(application: Context): LabelNewStaticLocationItemContract.Presenter {
        // Casts the application context to lanterenXS, so this item format only works when that is
        // the running application class; any other context throws ClassCastException.
        return LabelNewStaticLocationItemPresenter(this, (application as lanterenXS).dbHelper.staticLocationDao)
    }

    /***
     * Helper method to get the current activity
     *
     * @return the activity
     */
    private fun getActivity(): AppCompatActivity? {
        // Unwraps baseContext step by step until an AppCompatActivity is found. If the chain ends
        // at a non-wrapper context, the result is null and the map is skipped.
        var context = this.context
        while (context is ContextWrapper) {
            if (context is AppCompatActivity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    override fun getAnswer(): IAnswerData? {
        // The presenter builds the answer string and is told whether the prompt is required. A
        // null string yields no answer at all rather than empty StringData.
        val answerStringAndSaveIfRequired = presenter.getAnswerStringAndSaveIfRequired(mPrompt.isRequired)
        return if (answerStringAndSaveIfRequired != null) StringData(answerStringAndSaveIfRequired) else null
    }

    override fun clearAnswer() {

    }

    override fun init() {
        super.init()
        // Saved labels are replayed into the presenter before updateUiWithData, so the first
        // redraw already reflects earlier answers.
        if (formEntryPrompt.answerText != null) {
            val answerText = formEntryPrompt.answerText
            presenter.addAnsweredLocationsFromJson(answerText)
        }
        presenter.updateUiWithData()
    }

    override fun resume() {
        // Drops every child view first so the rebuilt UI is not stacked on the old one. Unlike
        // init, super.init() is not called again.
        removeAllViews()
        if (formEntryPrompt.answerText != null) {
            val answerText = formEntryPrompt.answerText
            presenter.addAnsweredLocationsFromJson(answerText)
        }
        presenter.updateUiWithData()
    }

    override fun setFocus(context: Context?) {

    }

    override fun setOnLongClickListener(l: OnLongClickListener?) {

    }

    /**
     * Builds the UI for labeling static locations
     */
    override fun buildLabelStaticLocationUi() {
        // Inflated without a parent; layout params are supplied later by addView at the end of
        // this method.
        val layout = LayoutInflater.from(context).inflate(R.layout.item_format_label_new_static_location, null) as ConstraintLayout
        nextButton = layout.findViewById(R.id.label_new_static_location_next)
        previousButton = layout.findViewById(R.id.label_new_static_location_previous)
        timeLabel = layout.findViewById(R.id.label_new_static_location_time)

        tagView = layout.findViewById(R.id.lanteren_tag_view)
        tagView?.addMode = addNewTags ?: false
        tagView?.multipleTagsAllowed = allowMultipleTags ?: false

        // Fires on each change of checked state and joins the checked tag names with ';'. For
        // example, "Home" and "Park" become "Home;Park", and no checked tags give "".
        tagView?.setHasCheckedTagsListener { hasCheckedTags: Boolean ->
            presenter.setNameToCurrentLocation(tagView?.checkedTags?.joinToString(";") { it.name } ?: "")
        }

        // Tag names the participant creates in the tag view are handed to the presenter.
        tagView?.setAddTagListener { tagName: String -> presenter.addTag(tagName) }

        presenter.setTags()

        // add map
        val activity = getActivity()
        // With no activity in the context chain, no map fragment is created, map stays null and
        // locations are never drawn.
        if (activity != null) {
            val mapFragment = SupportMapFragment()
            val transaction = activity.supportFragmentManager.beginTransaction()
            // Replaces whatever occupies the container. The commit is not immediate, and
            // onMapReady is called back later via getMapAsync.
            transaction.replace(R.id.label_new_static_location_map_view_container, mapFragment, "mapFragment")
            transaction.commit()
            mapFragment.getMapAsync(this)
        }

        // Order matters: first move to the next location, then clear the checked tags, then reload
        // tags. This keeps the previous location's selection from carrying over.
        nextButton?.setOnClickListener {
            presenter.goToNextLocation()
            tagView?.clearAllTags()
            presenter.setTags()
        }

        previousButton?.setOnClickListener {
            presenter.goToPreviousLocation()
            tagView?.clearAllTags()
            presenter.setTags()
        }

        addView(layout, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
    }

    override fun updateButtons(hasNextLocation: Boolean, hasPreviousLocation: Boolean) {
        if (!hasNextLocation) {
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            nextButton?.visibility = INVISIBLE
        } else {
            // Next is enabled only while at least one tag is checked, so a location must be
            // labelled before moving on. The previous button has no such check.
            val hasTag = tagView?.hasCheckedTags() ?: false
            nextButton?.isEnabled = hasTag
            nextButton?.isClickable = hasTag
            nextButton?.visibility = VISIBLE
        }
        if (!hasPreviousLocation) {
            previousButton?.visibility = INVISIBLE
        } else {
            previousButton?.visibility = VISIBLE
        }
    }

    override fun setTagsToTagView(tags: Set<LanterenTag>) {
        tagView?.addTags(tags)
    }

    override fun addTimeToLabel(date: Date) {
        // Formats as weekday name, two-digit day, month name and 24-hour time, using the device's
        // default locale. A new formatter is created on each call.
        timeLabel?.text = SimpleDateFormat("EEEE, dd. MMMM HH:mm", Locale.getDefault()).format(date)
    }

    override fun showNoStaticLocationToLabelView() {
        // Appended after any existing children rather than replacing them.
        val textView = TextView(context)
        textView.text = textView.context.getString(R.string.label_new_static_location_no_location_to_label)
        addView(textView)
    }


    /**
     * Callback if map is ready
     *
     * @param googleMap the map
     */
    override fun onMapReady(googleMap: GoogleMap) {
        // The map is stored before the presenter is notified, so a showCurrentLocation call
        // triggered by mapIsReady can already draw.
        map = googleMap
        presenter.mapIsReady()
    }

    override fun showCurrentLocation(staticLocation: StaticLocation?) {
        map?.let { it ->
            it.clear()
            // A null location falls back to coordinates 0,0 and, below, to a 100 metre circle
            // radius.
            val latLng = LatLng(staticLocation?.latitude ?: 0.0, staticLocation?.longitude ?: 0.0)
            it.addMarker(MarkerOptions()
                    .position(latLng)
                    .title(staticLocation?.name))
            it.addCircle(CircleOptions()
                    .center(latLng)
                    .strokeColor(resources.getColor(R.color.primary_color))
                    .fillColor(resources.getColor(R.color.primary_color_transparent))
                    .strokeWidth(3F)
                    .radius(staticLocation?.radius?.toDouble() ?: 100.0))

            // Zooms to level 16 first, then pans to the location.
            moveCameraAndZoomIn(it, latLng)
        }
    }

    /**
     * Move the camera and zoom in to show the currently viewed [StaticLocation]
     *
     * @param map    the map
     * @param latLng position to move
     */
    private fun moveCameraAndZoomIn(map: GoogleMap, latLng: LatLng) {
        //zoom in
        map.moveCamera(CameraUpdateFactory.zoomTo(16f))
        //move camera
        map.moveCamera(CameraUpdateFactory.newLatLng(latLng))
    }
}
