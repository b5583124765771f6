/*
 * Triggers one connected sink, chosen at random from those not yet picked in the current round.
 * Once every sink has been picked, a new round starts. The ids picked so far are kept as a JSON
 * list in a string variable, created in init, which must run before any activation. A message is
 * shown instead when there is nothing to pick.
 */
package com.lanteren.xs.android.stdlib.sampling.actions

import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.sampling.Action
import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.core.sampling.variables.Variable
import java.lang.reflect.Type
import java.util.Random

@FlowNodeAnnotation(name = "One Of", description = "Triggers stratified randomized one of the underlying destination nodes.", category = "Advanced", visibility = Level.DEVELOPER, weight = "2040")
open class OneOfAction : Action() {

    @FlowNodePropertyAnnotation(
        name = "Mutable Value Name",
        description = "Name of mutable value in which already shown items will be stored. Needed to reset shown items.",
        defaultValue = "",
        visibility = Level.DEVELOPER,
        validation =  "required:false"
    )
    /**
     * When empty, a variable named from "oneOfList" and this node's id is used, so each node keeps
     * its own record.
     */
    var mutableValueName: String? = ""

    private var listVariable: Variable? = null
    private var gson: Gson? = null
    private var collectionType: Type? = null

    override fun init() {
        listVariable = if (mutableValueName == "") {
            Variable.getOrCreateVariable("oneOfList$id", "String", "[]")
        } else {
            Variable.getOrCreateVariable(mutableValueName, "String", "[]")
        }
        gson = Gson()
        collectionType = object : TypeToken<List<Int>>() {}.type
    }

    override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
        if (sourceState) {
            // The variable starts as "[]", so the first activation parses an empty list.
            val shownItems: MutableList<Int> = gson!!.fromJson(listVariable!!.value, collectionType)
            val remainingItems: MutableList<Int> = mutableListOf()
            sinkList.forEach { remainingItems.add(it.id!!) }
            // Sinks whose ids are already in the shown list drop out of this round.
            remainingItems.removeAll(shownItems)
            // With sinks 1, 2 and 3 and shown [1,2,3], the remaining list would be empty. It is
            // refilled with 1, 2 and 3, the shown list is cleared, and a new round begins.
            if (remainingItems.isEmpty()) {
                remainingItems.addAll(shownItems)
                shownItems.clear()
            }
            // This branch is skipped only when there are no sinks and no stored ids.
            if (remainingItems.size > 0) {
                val nextItem = remainingItems[Random().nextInt(remainingItems.size)]
                shownItems.add(nextItem)
                // The pick is saved before triggering. An id whose sink is no longer connected is
                // still recorded, but it triggers nothing.
                listVariable!!.value = gson!!.toJson(shownItems, collectionType)
                sinkList.firstOrNull {
                    it.id != null && it.id!! == nextItem
                }?.let {
                    trigger(it)
                }
            } else {
                lanterenXS.getInstance().showToast(context.getString(R.string.one_of_no_sinks_connected), Toast.LENGTH_LONG)
            }
        }
    }

    /**
     * Setting true and then false gives the sink a single pulse and leaves it off.
     */
    fun trigger(flowNode: FlowNode) {
        setStateOfFlowNode(true, flowNode)
        setStateOfFlowNode(false, flowNode)
    }

}
