/*
 * Holds the content provider authority, the path segments appended to it to form content URIs,
 * command strings and a class count for the audio code.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.audiosens

object AudioSensConstants {
    const val DATA_AUTHORITY = "com.lanteren.audiosens.DataContentProvider"
    const val CHECK_SERVICE_STATUS = "CHECK_SERVICE_STATUS"
    const val REQUEST_DATA = "requestNResultDataBySessionId"
    const val GET_DATA = "GET_DATA"
    const val KEY_COMMAND = "COMMAND"
    const val UPDATE_PROCESSING = "updateProcessing"
    const val REQUEST_SERVICE_STATUS = "requestServiceStatus"
    const val NUM_CLASSES = 5

}
