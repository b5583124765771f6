/*
 * Keeps form controllers alive outside their activity so a form can still be saved in the
 * background. A bound client hands over a controller through LocalBinder, which stores it in the
 * study-scoped FormEntryServiceController under its URL. Start intents that carry both a URL and a
 * SAVE extra then either save that form or drop its entry. They are handled one at a time on a
 * single background thread. After each one, the service stops itself if no entries remain.
 */
package com.lanteren.xs.android.core.services.formentry

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.lanteren.xs.android.core.di.getFromStudyScope
import org.koin.core.component.KoinComponent
import org.raltalor.collect.android.logic.IFormController
import timber.log.Timber
import java.util.concurrent.Executors

class FormEntryService : Service(), KoinComponent {

    companion object {
        const val URL = "FORM_ENTRY_SERVICE_URL"
        const val SAVE = "FORM_ENTRY_SERVICE_SAVE"
    }

    private val binder: IFormEntryBinder = LocalBinder()
    /**
     * Holds the controller map. The service itself keeps no form state.
     */
    private val formEntryServiceController = getFromStudyScope(FormEntryServiceController::class.java)
    // Saving waits for the disk, so start intents are handled here, one at a time in their order,
    // and not on the main thread that calls onStartCommand.
    private val startCommandExecutor = Executors.newSingleThreadExecutor()

    override fun onBind(intent: Intent?): IBinder {
        Timber.d("Bound service $intent")
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        Timber.d("FormEntryService created $this")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Intents already handed over are still handled.
        startCommandExecutor.shutdown()
        Timber.d("Service destroyed $this")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Intents missing either extra are ignored and still reach the base class.
        if (intent != null && intent.hasExtra(SAVE) && intent.hasExtra(URL)) {
            val formPath = intent.getStringExtra(URL)!!
            startCommandExecutor.execute {
                // A SAVE value of false means the activity has already saved the form, so the
                // entry is only removed.
                if (intent.getBooleanExtra(SAVE, false)) {
                    formEntryServiceController.saveForm(formPath)
                } else {
                    if (formEntryServiceController.containsFormController(formPath)) {
                        Timber.d("Remove form controller $formPath and don't save, because it got saved by activity")
                        formEntryServiceController.removeFormController(formPath)
                    }
                }

                // Emptiness is checked after each intent, so the service stays alive while any
                // controller is still waiting.
                if (formEntryServiceController.isEmpty()) {
                    Timber.d("Stop service because no form controller still to save.")
                    stopSelf()
                }
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        Timber.d("Unbound service $intent")
        return super.onUnbind(intent)
    }

    /**
     * Only forwards to the controller. In-process clients cast the returned IBinder to
     * IFormEntryBinder to use it.
     */
    inner class LocalBinder : Binder(), IFormEntryBinder {
        override fun addNewFormController(formController: IFormController, instancePath: String, url: String) {
            formEntryServiceController.addNewFormController(formController, instancePath, url)
        }
    }

}
