/*
 * Builds an Android intent from the configured action, data and type when the source node turns
 * on. It sends the intent as an activity start, a broadcast, a service start or stop, or an app
 * launch. Afterwards it fires the node, whether or not the send worked. Failures that are caught
 * are shown to the user as a long toast.
 */
package com.lanteren.xs.android.stdlib.sampling.actions

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.sampling.Action
import com.lanteren.xs.android.core.sampling.FlowNode
import java.net.URISyntaxException
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.qualifier.named

@FlowNodeAnnotation(name = "Send Intent", description = "This action executes an android intent operation. An Android intent is an abstract description of an operation to be performed.", category = "Development", visibility = Level.ALPHA, weight = "2010")
open class IntentAction : Action(), KoinComponent {

    @FlowNodePropertyAnnotation(name = "Action", description = " The general action to be performed, such as 'android.intent.action.VIEW'.", validation = "required:true", visibility = Level.ALPHA, defaultValue = "com.yourApp.YourReceiverName", helpUrl = "http://developer.android.com/reference/android/content/Intent.html")
    @JvmField
    var action: String? = "com.yourApp.YourReceiverName"

    @FlowNodePropertyAnnotation(name = "Data", description = "The data to operate on, such as a web url.", visibility = Level.ALPHA, defaultValue = "", helpUrl = "http://developer.android.com/reference/android/content/Intent.html")
    var data: String? = ""

    @FlowNodePropertyAnnotation(name = "Type", description = "The type of intent [App, Activity, Broadcast, StartSerice or StopService].", validation = "required:true, oneOf: [\"App\", \"Activity\", \"Broadcast\", \"StartService\", \"StopService\"]", visibility = Level.ALPHA, defaultValue = "Broadcast", helpUrl = "http://developer.android.com/reference/android/content/Intent.html")
    var type: String? = "Broadcast"

    override fun init() {

    }

    override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
        // The application instance is looked up through Koin by its named qualifier. It supplies
        // both showToast and the application context.
        val context = get<Context>(named<lanterenXS>()) as lanterenXS
        if (sourceState) {
            var intent: Intent
            // Null or empty data gives a plain intent that carries only the action.
            if (data == null || data == "") {
                intent = Intent(action)
            } else {
                try {
                    // Data is first read as an intent URI. The configured action then overrides
                    // any action parsed from it.
                    intent = Intent.parseUri(data, Intent.URI_INTENT_SCHEME)
                    intent.setAction(action)
                } catch (e: URISyntaxException) {
                    // If the data cannot be parsed as an intent URI, it is attached as a plain
                    // data URI next to the action.
                    intent = Intent(action, Uri.parse(data))
                }
            }
            // Type matching ignores case. A null or unknown type matches no branch, so nothing is
            // sent, but the node still fires.
            if (type.equals("Activity", true)) {
                // NEW_TASK is needed because the activity is started from the application context,
                // not from an activity. setFlags also replaces any flags that came from a parsed
                // URI.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    context.applicationContext.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    context.showToast("Activity $action not found.", Toast.LENGTH_LONG)
                }
            } else if (type.equals("Broadcast", true)) {
                // Broadcasts have no try block, unlike the other send types.
                context.applicationContext.sendBroadcast(intent)
            } else if (type.equals("StartService", true)) {
                try {
                    // Only a SecurityException is caught here. Any other exception from
                    // startService propagates.
                    context.applicationContext.startService(intent)
                } catch (e: SecurityException) {
                    context.showToast("Security exception starting $action. ${e.message}", Toast.LENGTH_LONG)
                }
            } else if (type.equals("StopService", true)) {
                try {
                    context.applicationContext.stopService(intent)
                } catch (e: SecurityException) {
                    context.showToast("Security exception stopping $action. ${e.message}", Toast.LENGTH_LONG)
                }
            } else if (type.equals("App", true)) {
                // For App, the action is used as a package name and the data is ignored. This
                // lookup uses the node's own context, and the action must be non-null.
                val intent = this.context.packageManager.getLaunchIntentForPackage(action!!)
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.applicationContext.startActivity(intent)
                } else {
                    context.showToast("App $action not found.", Toast.LENGTH_LONG)
                }
            }
            // Reached after every branch, including those that only showed an error toast.
            trigger()
        }
    }

}
