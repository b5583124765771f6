/*
 * Reads an audio classifier's state and results from two content providers through a
 * ContentResolver. The two status properties run a fresh query on every read and turn the first
 * column of the first row into a Boolean, or give null when the query returns no cursor. getData
 * builds a cold Flow that pages through one session's rows 50 at a time and decodes every row into
 * an AudioClassifierData, closing each cursor once its rows are emitted.
 */
package com.lanteren.xs.android.stdlib.sampling.actions.audioclassifier

import android.content.ContentResolver
import android.net.Uri
import com.lanteren.thirdparty.apps.audioclassifier.AudioClassifierData
import com.lanteren.xs.android.stdlib.sampling.actions.audioclassifier.ClassifierConstants.DATA_AUTHORITY
import com.lanteren.xs.android.stdlib.sampling.actions.audioclassifier.ClassifierConstants.NUM_CLASSES
import com.lanteren.xs.android.stdlib.sampling.actions.audioclassifier.ClassifierConstants.REQUEST_CLASSIFIER_STATUS
import com.lanteren.xs.android.stdlib.sampling.actions.audioclassifier.ClassifierConstants.REQUEST_DATA
import com.lanteren.xs.android.stdlib.sampling.actions.audioclassifier.ClassifierConstants.REQUEST_SERVICE_STATUS
import com.lanteren.xs.android.stdlib.sampling.actions.audioclassifier.ClassifierConstants.STATUS_AUTHORITY
import kotlinx.coroutines.flow.*
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class AudioClassifierDataProvider(
        private val contentResolver: ContentResolver
) {
    /**
     * Nothing is cached, so each get queries the provider again; a stored value other than 0 or 1
     * makes toBool throw IllegalArgumentException.
     */
    val serviceStatus: Boolean?
        get() {
            val uri = Uri.parse("content://$STATUS_AUTHORITY/$REQUEST_SERVICE_STATUS")
            val cursor = contentResolver.query(
                    uri,
                    null,
                    null,
                    null,
                    null,
                    null)

            // use closes the cursor on the early return and on any exception.
            cursor?.use {
                it.moveToFirst()
                val serviceStatus = it.getInt(0).toBool()
                return serviceStatus
            }

            return null
        }

    val classifierStatus: Boolean?
        get() {
            val uri = Uri.parse("content://$STATUS_AUTHORITY/$REQUEST_CLASSIFIER_STATUS")
            val cursor = contentResolver.query(
                    uri,
                    null,
                    null,
                    null,
                    null,
                    null)

            cursor?.use {
                it.moveToFirst()
                val classifierStatus = it.getInt(0).toBool()
                return classifierStatus
            }

            return null
        }

    fun getData(sessionID: String, saveEmbeddings: Boolean): Flow<AudioClassifierData> {
        val uri = Uri.parse("content://$DATA_AUTHORITY/$REQUEST_DATA")
        // page size of each content provider request
        val NUM_DATA_ROWS = 50
        // Offsets run 0, 50, 100 and so on, and queries start only when the flow is collected,
        // each one after the previous page's rows are emitted. Paging stops at the first null or
        // empty cursor, which is closed here, so a short page of, say, 12 rows is still followed
        // by one more query at the next offset.
        return generateSequence(0) { it + NUM_DATA_ROWS }
                .asFlow()
                .map {
                    // The selection arguments are positional: session ID, page size, offset, class
                    // count, and the embeddings flag as "true" or "false".
                    contentResolver.query(
                            uri,
                            null,
                            null,
                            arrayOf(sessionID, NUM_DATA_ROWS.toString(), it.toString(), NUM_CLASSES.toString(), saveEmbeddings.toString()),
                            null
                    )
                }
                .takeWhile { data -> (data != null && data.count > 0).also { if (!it) data?.close() } }
                .filterNotNull()
                .flatMapConcat { flow {
                    it.use { cursor ->
                        while (cursor.moveToNext()) {
                            // Column 0 is not read, and the timestamps arrive as strings that are
                            // parsed to Long.
                            val frameID = cursor.getInt(1)
                            val startTimestamp = cursor.getString(2).toLong()
                            val endTimestamp = cursor.getString(3).toLong()
                            val audioClassifierPredictions = Json.decodeFromString<FloatArray>(cursor.getString(4))
                            val audioClassifierRanking = Json.decodeFromString<IntArray>(cursor.getString(5))
                            // A null embeddings column decodes as an empty array.
                            val audioClassifierEmbeddings = Json.decodeFromString<FloatArray>(
                                    cursor.getString(6) ?: "[]"
                            )
                            emit(AudioClassifierData(
                                    sessionID,
                                    frameID,
                                    startTimestamp,
                                    endTimestamp,
                                    audioClassifierPredictions,
                                    audioClassifierRanking,
                                    audioClassifierEmbeddings
                            ))
                        }
                    }
                } }
    }
}
