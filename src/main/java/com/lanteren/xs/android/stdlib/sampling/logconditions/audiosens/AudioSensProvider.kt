/*
 * Talks to the audio classification content provider through a ContentResolver, using URIs built
 * from AudioSensConstants. getData streams a session's results batch by batch as a cold Flow and
 * turns each cursor row into an AudioSensResultData. getServiceStatus reads one flag and
 * updateProcessing writes the processing switch; the methods share no state.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.audiosens

import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri

import com.lanteren.thirdparty.apps.audioclassifier.AudioSensResultData
import com.lanteren.xs.android.stdlib.sampling.actions.audioclassifier.toBool

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.takeWhile
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class AudioSensProvider(private val contentResolver: ContentResolver) {
    /**
     * Nothing is queried until the returned Flow is collected; the generated sequence never ends,
     * so the takeWhile step alone stops the querying.
     */
    fun getData(sessionID: String): Flow<AudioSensResultData> {
        val uri =
            Uri.parse("content://" + AudioSensConstants.DATA_AUTHORITY + "/" + AudioSensConstants.REQUEST_DATA)
        // number of results requested from the provider per query
        val batchSize = 50

        // queries the provider again and again until it returns no more results
        return generateSequence(0) { it + batchSize }.asFlow()
            .map {
                // Each query passes the session id and batch size as selection arguments, with
                // projection, selection and sort order null.
                contentResolver.query(
                    uri,
                    null,
                    null,
                    arrayOf(sessionID, batchSize.toString()),
                    null
                )
            }
            .takeWhile { cursor -> (cursor != null && cursor.count > 0).also { if (!it) cursor?.close() } }
            .filterNotNull()
            .flatMapConcat { cursor ->
                flow {
                    // Only non-empty cursors arrive here, since takeWhile closes an empty one; use
                    // closes this one after its rows, or when decoding throws or collection is
                    // cancelled.
                    cursor.use {
                        while (it.moveToNext()) {
                            // Columns are read by index (0 a string, 1 to 3 JSON arrays, 4 a
                            // double, 5 to 7 longs), so the provider's column order must match.
                            emit(
                                AudioSensResultData(
                                    it.getString(0),
                                    Json.decodeFromString<FloatArray>(it.getString(1)),
                                    Json.decodeFromString<IntArray>(it.getString(2)),
                                    Json.decodeFromString<FloatArray>(it.getString(3)),
                                    it.getDouble(4),
                                    it.getLong(5),
                                    it.getLong(6),
                                    it.getLong(7)
                                )
                            )
                        }
                    }
                }
            }
    }

    fun getServiceStatus(): Boolean? {
        val uri =
            Uri.parse("content://" + AudioSensConstants.DATA_AUTHORITY + "/" + AudioSensConstants.REQUEST_SERVICE_STATUS)
        val cursor = contentResolver.query(uri, null, null, null, null, null)
        // Returns null when the resolver gives no cursor; otherwise the first column of the first
        // row is converted with toBool.
        return cursor?.use {
            it.moveToFirst()
            it.getInt(0).toBool()
        }
    }

    fun updateProcessing(enableProcessing: Boolean) {
        val uri =
            Uri.parse("content://" + AudioSensConstants.DATA_AUTHORITY + "/" + AudioSensConstants.UPDATE_PROCESSING)
        val values = ContentValues().apply {
            put(AudioSensConstants.UPDATE_PROCESSING, enableProcessing)
        }
        contentResolver.update(uri, values, null, null)
    }
}
