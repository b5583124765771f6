/*
 * Kotlin object whose helpers the screen tests share; Java reaches it through Screens.INSTANCE.
 * track arms a callback that records every Compose root as it is created and pauses the
 * choreographer, so it must run before the activity is built. idle advances the main looper and
 * lays out those roots. nodes, texts, click, check and input read and act on the semantics trees
 * of the roots still attached, each action followed by idle so the next read sees its effect.
 * prepareStudy and grantAll set up the app's state, and views and clickView reach plain views by
 * their text.
 */
package com.lanteren.xs.android.core

import android.content.pm.PackageManager
import android.os.Looper
import android.os.PowerManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.database.XML2DatabasePopulator
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * Shared by the screen tests: the app as coupling leaves it, and reading and clicking the Compose screens
 * through their semantics (androidx.compose.ui:ui-test is not among the served libraries).
 */
object Screens {
    /**
     * Filled only by the callback that track sets, in creation order; roots of windows already
     * closed stay in the list, which is why every reader keeps only the attached ones.
     */
    private val roots = mutableListOf<ViewRootForTest>()

    /**
     * Call before building the activity: records every Compose root, popups and dialogs too. Frames come as the clock
     * advances: a shown popup asks for a frame in each frame, which the unpaused choreographer gives at once, forever.
     */
    fun track() {
        roots.clear()
        ShadowChoreographer.setPaused(true)
        // Replaces any earlier callback, so only roots created after this call are recorded.
        ViewRootForTest.onViewCreatedCallback = { roots.add(it) }
    }

    /** Coupled, the study server's study read into the database as CoupleTask reads it, then prepared. */
    fun prepareStudy(): lanterenXS {
        val app = lanterenXS.getInstance()
        // The order matters: couple first, then the study is read into the database, then prepare.
        app.couple()
        XML2DatabasePopulator().Populate(app, "../stubs/studyserver/study/study.xml", app.dbHelper)
        app.prepare()
        return app
    }

    /** The participant grants what the app asks for: its permissions, no battery optimisation, exact alarms. */
    fun grantAll(app: lanterenXS) {
        // The !! fails at once if the manifest requests no permissions.
        val requested = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!
        shadowOf(app).grantPermissions(*requested)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
    }

    /** Lets the clock go on, then lays out the Compose roots as Compose's test rule does (views in an AndroidView, such as the consent's fragments, get laid out only then). */
    @OptIn(ExperimentalComposeUiApi::class)
    fun idle() = repeat(4) {
        // Four rounds of 50 ms move the clock 200 ms in each call to idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        roots.filter { it.view.isAttachedToWindow }.forEach { it.measureAndLayoutForTest() }
    }

    private fun nodes(): List<SemanticsNode> {
        idle()
        // Merged semantics are asked for, so a clickable node carries the labels of the text
        // inside it.
        return roots.filter { it.view.isAttachedToWindow }.flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }
    }

    /**
     * The labels are the node's texts followed by its content descriptions; a node with neither
     * has an empty list.
     */
    private fun SemanticsNode.labels(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    /** The texts and descriptions the Compose screens show. */
    fun texts(): List<String> = nodes().flatMap { it.labels() }

    /** Clicks the last clickable node labelled [label]; null clicks the last one with no label. */
    fun click(label: String?) {
        val clickable = nodes().filter { it.config.getOrNull(SemanticsActions.OnClick) != null }
        // The last match is taken, so a node in a root created later, such as an open dialog, wins
        // over one beneath it.
        val node = clickable.lastOrNull { if (label == null) it.labels().isEmpty() else label in it.labels() }
            ?: throw AssertionError("No $label among ${clickable.map { it.labels() }}")
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Clicks the [index]th check box shown. */
    fun check(index: Int) {
        // The index counts toggleable nodes across the attached roots in creation order; an index
        // past the end throws.
        nodes().filter { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }[index].config[SemanticsActions.OnClick].action!!()
        idle()
    }

    /** Types [text] into the last text field shown. */
    fun input(text: String) {
        // Throws NoSuchElementException when no node accepts SetText.
        nodes().last { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        idle()
    }

    /** The views of type [type] under [view]. */
    fun <T : View> views(view: View, type: Class<T>): List<T> =
        (if (type.isInstance(view)) listOf(type.cast(view)) else listOf()) +
            if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it), type) } else listOf()

    /** Clicks the view showing [text] under [view]. */
    fun clickView(view: View, text: String) {
        // Takes the first TextView whose text equals the given text, then climbs parents until one
        // is clickable; it throws when no TextView matches.
        var target: View = views(view, TextView::class.java).first { it.text.toString() == text }
        while (!target.isClickable) target = target.parent as View
        target.performClick()
        idle()
    }
}
