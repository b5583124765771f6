/*
 * Contract for sampling flow nodes: init and destroy lifecycle, links to source and sink nodes,
 * and a nullable Boolean state, while also receiving state change callbacks.
 */
package com.lanteren.xs.android.core.sampling

import android.content.Context
import com.lanteren.xs.android.core.listeners.StateChangedListener
import java.sql.SQLException

interface IFlowNode : StateChangedListener {

    @Throws(SQLException::class)
    fun init()

    val id: Int?

    var context: Context

    fun destroy()

    fun connectOutputTo(sink: FlowNode)

    fun connectInputTo(source: FlowNode)

    fun setState(state: Boolean?)

    fun getState(): Boolean?
}
