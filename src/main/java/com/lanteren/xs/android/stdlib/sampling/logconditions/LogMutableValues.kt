/*
 * Writes the creation and change of shared variables to the "MutableValues" event log by observing
 * the Variables singleton. init fetches the singleton and the log and must come before
 * onSourceStateChanged, which adds or removes this observer. Each update carries an old and new
 * variable and is written as either a creation or a change, except for names treated as API keys.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions

import android.util.Pair

import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.core.sampling.LogCondition
import com.lanteren.xs.android.core.sampling.variables.Variable
import com.lanteren.xs.android.core.sampling.variables.Variables
import com.lanteren.xs.android.sensors.logging.UnisensEventEntry
import com.lanteren.xs.android.sensors.logging.UnisensLogger

import java.util.Observable
import java.util.Observer

@FlowNodeAnnotation(
    name = "Log Mutable Values",
    description = "This logs the creation and manipulation of mutable values.",
    category = "Logging",
    visibility = Level.DEVELOPER,
    weight = "1105"
)
class LogMutableValues : LogCondition(), Observer {

    private var vars: Variables? = null
    private var mutableValueEntries: UnisensEventEntry? = null

    override fun init() {
        vars = Variables.getInstance()
        mutableValueEntries = UnisensLogger.getEventLog("MutableValues", 1.0)
    }

    override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
        if (sourceState) {
            vars!!.addObserver(this)
        } else {
            vars!!.deleteObserver(this)
        }
    }

    /**
     * The argument must be an android.util.Pair of old and new variable; any other type makes the
     * cast throw, and a null new variable throws at the name lookup.
     */
    override fun update(o: Observable?, arg: Any?) {
        @Suppress("UNCHECKED_CAST")
        val pair = arg as Pair<Variable?, Variable?>
        val (oldVar, newVar) = kotlin.Pair(pair.first, pair.second)
        val name = newVar!!.name
        // API keys are never written to the log
        if (name.matches(Regex("^API_KEY(?:_[123456789])?$"))) {
            return
        }
        // A null old variable means the variable did not exist before this update.
        if (oldVar == null) {
            UnisensLogger.appendEvent(
                mutableValueEntries!!, newVar.name,
                "Created with " + newVar.value
            )
            return
        }
        // An old value 4 and a new value 5 are written as "Changed from 4 to 5" under the
        // variable's name.
        UnisensLogger.appendEvent(
            mutableValueEntries!!, newVar.name,
            "Changed from " + oldVar.value + " to " + newVar.value
        )
    }

}
