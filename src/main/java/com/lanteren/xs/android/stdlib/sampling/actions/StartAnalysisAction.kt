/*
 * Starts a remote analysis through a background worker and copies the values it returns into flow
 * variables. The base class schedules the worker using getInputData and getUniqueWorkerName and
 * reports the worker's status to onChanged. init may first extend the URL with participant query
 * parameters, so the worker's input and its unique name both carry that final URL. On success,
 * each returned JSON string updates or creates a variable and the flow is triggered.
 */
package com.lanteren.xs.android.stdlib.sampling.actions

import android.net.Uri
import androidx.work.Data
import androidx.work.WorkInfo
import com.google.gson.Gson
import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.communication.StartAnalysisWorker
import com.lanteren.xs.android.core.sampling.variables.Variable
import com.lanteren.xs.android.core.sampling.variables.Variables
import org.json.JSONObject
import timber.log.Timber

/**
 * This action starts an analysis via a URL.
 */
@FlowNodeAnnotation(
        visibility = Level.DEVELOPER,
        category = "Advanced",
        weight = "2050",
        name = "Start Analysis",
        description = "This action will trigger a analysis on a remote server.",
)
open class StartAnalysisAction : AbstractRestResponseAction<StartAnalysisWorker>() {

    @FlowNodePropertyAnnotation(defaultValue = "", description = "URL to call for analysis.",
            name = "URL",
            validation = "pattern: \"url\"",
            visibility = Level.DEVELOPER)
    var mUrl: String? = ""

    @FlowNodePropertyAnnotation(
            defaultValue = "false",
            description = "Add Participant metadata to request.",
            name = "Add Participant metadata to request.",
            validation = "required:true, boolean:true",
            visibility = Level.DEVELOPER
    )
    var addMetadata: Boolean? = false

    @FlowNodePropertyAnnotation(
            defaultValue = "5",
            description = "Indicates how often the analysis should be retried if there are errors.",
            name = "Number of retries.",
            validation = "required:true, digits:true",
            visibility = Level.DEVELOPER
    )
    var retryNum: Int? = 0

    @FlowNodePropertyAnnotation(
            defaultValue = "",
            description = "List of mutable value names, which should be sent as JSON (separated by ';')",
            name = "Mutable values.",
            validation = "",
            visibility = Level.DEVELOPER
    )
    var mutableValueList: String? = ""

    private val gson = Gson()

    /**
     * Builds a JSON object from the named variables in list order; names with no variable map to
     * an empty string. Example: "a;b" with a set to "1" and no b gives {"a":"1","b":""}.
     */
    private fun getMutableValuesJSON(): String {
        val valList = mutableValueList?.split(";") ?: emptyList()

        val map = LinkedHashMap<String, String>()
        for (s in valList) {
            val v = Variables.getInstance()[s]
            val value = v?.value ?: ""
            map[s] = value
        }
        return gson.toJson(map)
    }

    override fun getInputData(): Data {
        val base = Data.Builder()
        base.putString("URL", mUrl)
        // The !! means a null retry count throws here.
        base.putInt("NUMBER_OF_RETRIES", retryNum!!)
        // The key is left out entirely when no names are configured.
        if (mutableValueList?.isNotEmpty() == true) {
            base.putString("MUTABLE_VALUES", getMutableValuesJSON())
        }
        return base.build()
    }

    override fun getUniqueWorkerName(): String {
        // The URL doubles as the unique work name, so two actions with the same URL get the same
        // name.
        return mUrl ?: ""
    }

    override fun init() {
        // The base setup runs before the URL is rewritten.
        super.init()
        if(addMetadata == true){
            // The three parameters are appended after any query the URL already has, with each
            // value encoded.
            val builtUri = Uri.parse(mUrl).buildUpon()
            val probandInfo = lanterenXS.getInstance().probandInfo

            // appendQueryParameter encodes the server.
            builtUri.appendQueryParameter("server", probandInfo.instanceUrl.toString())
                    .appendQueryParameter("studyId", probandInfo.studyId)
                    .appendQueryParameter("participantId", probandInfo.probandId)


            mUrl = builtUri.build().toString()
        }
    }

    override fun onChanged(value: WorkInfo?) {
        Timber.e("$id received new status $value")
        if (value != null && value.state == WorkInfo.State.SUCCEEDED) {
            // Every output value is read as a JSON string whose first key names the variable; a
            // value such as {"score":"12"} sets score to "12".
            val arr = value.outputData.keyValueMap.values
            for (json in arr) {
                val jsonObject = JSONObject(json as String)
                val variableName = jsonObject.keys().next() as String
                val variable = Variables.getInstance()[variableName]

                if (variable == null) {
                    // New variables are created with the type "String".
                    Variables.getInstance().put(
                            variableName,
                            Variable(variableName, jsonObject.getString(variableName), "String", false))
                } else {
                    variable.value = jsonObject.getString(variableName)
                }
            }
            // Only a SUCCEEDED state triggers; other states are only logged.
            super.trigger()
        }
    }
}
