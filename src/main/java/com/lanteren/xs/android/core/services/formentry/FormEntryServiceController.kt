/*
 * Holds form controllers and their instance paths, keyed by form URL, until each one is saved or
 * dropped. saveForm runs SaveToDiskTask on AsyncTask's serial executor and waits on get(), so the
 * calling thread blocks until the save finishes. The entry is removed whatever the save status, so
 * a failed save is only logged and never retried.
 */
package com.lanteren.xs.android.core.services.formentry

import android.net.Uri
import android.os.AsyncTask
import org.raltalor.collect.android.logic.IFormController
import org.raltalor.collect.android.tasks.SaveToDiskTask
import timber.log.Timber
import java.util.concurrent.ConcurrentHashMap

class FormEntryServiceController {

    /*
    * Map structure:
    * key -> Url
    * value -> Pair(IFormController, instancePath)
    * FormEntryService saves on its own thread while forms are added on the main thread.
    * */
    private val formControllerHashMap =
        ConcurrentHashMap<String, Pair<IFormController, String>>()

    /**
     * A second controller for the same URL replaces the first one's controller and path.
     */
    fun addNewFormController(formController: IFormController, instancePath: String, url: String) {
        if (formControllerHashMap.containsKey(url)) {
            Timber.w("Already contains a form controller for $url, will be overridden.")
        }
        formControllerHashMap[url] = Pair(formController, instancePath)
    }

    fun clear() {
        formControllerHashMap.clear()
    }

    fun containsFormController(url: String): Boolean {
        return formControllerHashMap.containsKey(url)
    }

    fun isEmpty(): Boolean {
        return formControllerHashMap.isEmpty()
    }

    fun removeFormController(url: String) {
        formControllerHashMap.remove(url)
    }

    /**
     * Does nothing when no controller is stored for the URL.
     */
    fun saveForm(url: String) {
        if (formControllerHashMap.containsKey(url)) {

            val (formController, instancePath) = formControllerHashMap[url]!!
            Timber.e("Save Form $formController")

            val saveStatus = SaveToDiskTask(
                Uri.parse(url),
                true,
                false,
                "",
                formController,
                instancePath
            ).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR )
                .get()

            // SAVED_AND_EXIT is the expected outcome. Every status, including errors, is only
            // logged.
            when (saveStatus) {
                SaveToDiskTask.SAVED_AND_EXIT -> Timber.d("Saved and Exit form $url successfully in service.")
                SaveToDiskTask.SAVED -> Timber.e("Saved form $url successfully in service. This should not happen.")
                SaveToDiskTask.SAVE_ERROR -> Timber.e("Couldn't save form $url. This is bad.")
                else -> Timber.e("This should not happen. form=$$url saveStatus=$saveStatus")
            }

            // Runs after every status, which lets FormEntryService see the map emptying.
            removeFormController(url)
        }
    }
}
