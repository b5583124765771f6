/*
 * Starts the classifier of AbstractAudioClassifierFlowNode when the source node turns on. When the
 * base class reports that classification has finished, it fires the node through ActionTrigger.
 * The three annotated properties override the base class's settings, and their validation strings
 * state the range each one accepts.
 */
package com.lanteren.xs.android.stdlib.sampling.actions

import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.listeners.BroadcastReceivedListener
import com.lanteren.xs.android.core.sampling.ActionTrigger
import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.core.sampling.IAction
import com.lanteren.xs.android.stdlib.sampling.actions.audioclassifier.AbstractAudioClassifierFlowNode
import org.koin.core.component.KoinComponent

@FlowNodeAnnotation(
    name = "Start Audio Classifier Action",
    description = "DEPRECATED: Use LogAudioSens instead. Configures the usage of the 'Audio Classifier' third party app which uses the YAMNet Classifier to classify audio samples and saves the results to Unisens.",
    category = "Deprecated",
    visibility = Level.DEVELOPER,
    weight = "1510"
)
@Deprecated("Use LogAudioSens instead.")
class AudioClassifierAction : AbstractAudioClassifierFlowNode(), KoinComponent, IAction, BroadcastReceivedListener {

    @FlowNodePropertyAnnotation(
        name = "Classifier Rate",
        description = "Classifier Rate in s.",
        validation = "required:true, digits:true, min:1, max:10",
        defaultValue = "1",
        visibility = Level.DEVELOPER
    )
    /**
     * Validation limits this to whole seconds from 1 to 10, with a default of 1.
     */
    override var classifierRate: Int? = 1

    @FlowNodePropertyAnnotation(
        name = "Classifier Duration",
        description = "Classifier Duration in s. Must be higher than duration.",
        validation = "required:true, digits:true, min:10",
        defaultValue = "30",
        visibility = Level.DEVELOPER
    )
    /**
     * Validation asks for at least 10 seconds. The default of 30 is larger than any rate that
     * validation allows.
     */
    override var classifierDuration: Int? = 30

    @FlowNodePropertyAnnotation(
        name = "Save Embeddings",
        description = "Write YAMNet embeddings to local Unisens which won't be uploaded. Unisens is stored on the sdcard in the folder \'Android/data\'.",
        validation = "required:true, boolean:true",
        defaultValue = "false",
        visibility = Level.DEVELOPER
    )
    /**
     * When true, embeddings are written only to local storage, as the property description states.
     */
    override var saveEmbeddings: Boolean? = false

    /**
     * Callback from the base class. Firing happens only when a run ends, not when it starts.
     */
    override fun onClassifierFinished() {
        trigger()
    }

    /**
     * Firing goes through ActionTrigger rather than setting sink states here.
     */
    override fun trigger() {
        ActionTrigger.fire(this)
    }

    /**
     * A false state is ignored and does not stop a classifier that is already running.
     */
    override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
        if (sourceState) {
            startClassifier()
        }
    }

}
