/*
 * Holds the action names, content provider authorities, request paths and keys for the audio
 * classifier classes, plus a strict Int-to-Boolean conversion.
 */
package com.lanteren.xs.android.stdlib.sampling.actions.audioclassifier

internal object ClassifierConstants {
  const val ACTIVATE_CLASSIFIER = "com.lanteren.audioclassifier.ACTIVATE_CLASSIFIER"
  const val DEACTIVATE_CLASSIFIER = "com.lanteren.audioclassifier.DEACTIVATE_CLASSIFIER"
  const val SERVICE_STOP = "com.lanteren.audioclassifier.SERVICE_STOP"

  const val STATUS_AUTHORITY = "com.lanteren.audioclassifier.feature.contentprovider.statuscontentprovider"
  const val DATA_AUTHORITY = "com.lanteren.audioclassifier.feature.contentprovider.datacontentprovider"

  /**
   * AudioClassifierDataProvider appends these as the URI path after the matching authority.
   */
  const val REQUEST_SERVICE_STATUS = "requestServiceStatus"
  const val REQUEST_CLASSIFIER_STATUS = "requestClassifierStatus"
  const val REQUEST_DATA = "requestClassifierDataBySessionIdPagination"

  const val CHECK_SERVICE_STATUS = "CHECK_SERVICE_STATUS"
  const val CHECK_CLASSIFIER_STATUS = "CHECK_CLASSIFIER_STATUS"

  const val YAMNET_SIZE_EMBEDDING = 1024
  const val NUM_CLASSES = 5

  const val KEY_COMMAND = "COMMAND"
  const val KEY_DATA = "data"
}

/**
 * Maps 0 to false and 1 to true, and throws IllegalArgumentException for any other value, so a
 * malformed status column fails instead of being read as a flag.
 */
fun Int.toBool() = when (this) {
    0 -> false
    1 -> true
    else -> throw IllegalArgumentException()
}
