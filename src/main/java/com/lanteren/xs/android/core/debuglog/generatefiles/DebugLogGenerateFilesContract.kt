/*
 * Defines the contract between the debug-log file screen and its presenter. The presenter exposes
 * the paths of the generated files, starts generation from an issue description and a version
 * string, and later sends the files. The view exposes finish callbacks, an upload dialog, result
 * messages and the app's exit info.
 */
package com.lanteren.xs.android.core.debuglog.generatefiles

import android.app.ApplicationExitInfo
import com.lanteren.xs.android.core.BasePresenter
import com.lanteren.xs.android.core.BaseView

interface DebugLogGenerateFilesContract {

  interface View : BaseView<Presenter> {
    fun finishGenerateIssueFile()
    fun finishAndroidLogView()
    fun finishExitReasonsLogView()
    fun finishVariablesView()
    fun finishDeviceInformationLogView()
    fun finishLanterenLogView()
    /**
     * This is a suspend function, so the presenter can only call it from a coroutine.
     */
    suspend fun getAppExitInfo(): List<ApplicationExitInfo>
    fun showSendButton()
    fun showUploadDialog()
    fun showSuccessMessage()
    fun dismissUploadDialog()
    fun showErrorMessage()
    fun finish()
  }

  interface Presenter : BasePresenter {
    val exitReasonsPath: String
    val variablesPath: String
    val deviceInformationPath: String
    val lanterenLogPath: String
    val logcatFilePath: String
    val issueDescriptionPath: String
    fun startGeneratingFiles(issueDescription: String, lanterenXsVersion: String)
    fun sendFiles()
  }

}
