/*
 * Binder contract through which a bound client hands FormEntryService a form controller, its
 * instance path, and its URL.
 */
package com.lanteren.xs.android.core.services.formentry

import android.os.IBinder
import org.raltalor.collect.android.logic.IFormController

interface IFormEntryBinder : IBinder {
    fun addNewFormController(formController: IFormController, instancePath: String, url: String)
}
