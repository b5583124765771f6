/*
 * Checks two client classes against the Companion content provider, which Robolectric registers
 * under their authorities. For Audio Sens, Companion removes each row it returns from its unread
 * list, so no result can be served twice, and the test expects all 60 results in order. For the
 * classifier, Companion serves a range of rows chosen by offset and count, and it adds an
 * embedding only when asked. Any other path answers a one-row status cursor holding 1, and every
 * status check reads that cursor.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.audiosens

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import com.lanteren.xs.android.stdlib.sampling.actions.audioclassifier.AudioClassifierDataProvider
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The companion apps' content providers as the app reads them: Audio Sens hands out each result once, in
 * batches of the size asked; the audio classifier pages by offset.
 */
@RunWith(RobolectricTestRunner::class)
class CompanionAppProvidersTest {
    /** Stand-in for both companion apps' providers, holding 60 results of session "1_2". */
    class Companion : ContentProvider() {
        /**
         * Results not yet handed out; each Audio Sens query removes the rows it returns.
         */
        var unread = (0 until 60).toMutableList()
        /**
         * Null until update is called; after that it holds the last processing flag sent.
         */
        var processing: Boolean? = null
        override fun onCreate() = true
        /**
         * Dispatches on the last path segment; the selection args carry the session first and a
         * count second, and for the classifier also the offset third and the embedding flag fifth;
         * a classifier range stops at 60, so offset 50 with count 20 yields rows 50 to 59.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, args: Array<String>?, o: String?): Cursor = when (uri.lastPathSegment) {
            AudioSensConstants.REQUEST_DATA -> MatrixCursor(arrayOfNulls(8)).apply {
                // Only session 1_2 has rows, and args[1] sets the batch size: with 25, the first
                // call gives results 0 to 24 and the next gives 25 to 49.
                val batch = if (args!![0] == "1_2") unread.take(args[1].toInt()) else emptyList()
                unread.removeAll(batch)
                // Each row's class encoding is [it] and one column is it * 1000, which is why the
                // last result's system timestamp is 59000.
                batch.forEach { addRow(arrayOf<Any>("1_2", "[0.5]", "[$it]", "[0.1]", 0.9, it * 1000L, it * 10L, it * 10L + 5)) }
            }
            "requestClassifierDataBySessionIdPagination" -> MatrixCursor(arrayOfNulls(7)).apply {
                (args!![2].toInt() until minOf(60, args[2].toInt() + args[1].toInt()))
                    .forEach { addRow(arrayOf<Any?>(args[0], it, "${it * 10}", "${it * 10 + 5}", "[0.5]", "[$it]", if (args[4] == "true") "[1.0]" else null)) }
            }
            else -> MatrixCursor(arrayOf("status")).apply { addRow(arrayOf(1)) }
        }
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?): Int {
            // Records the flag so that the test can see what updateProcessing sent; it always
            // reports one row changed.
            processing = values!!.getAsBoolean(AudioSensConstants.UPDATE_PROCESSING); return 1
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    }

    private val resolver = RuntimeEnvironment.getApplication().contentResolver

    @Test
    fun audioSensResultsStatusAndProcessing() {
        // setupContentProvider returns the registered instance, so its processing field can be
        // read afterwards.
        val companion = Robolectric.setupContentProvider(Companion::class.java, AudioSensConstants.DATA_AUTHORITY)
        val provider = AudioSensProvider(resolver)

        val results = runBlocking { provider.getData("1_2").toList() }
        // All 60 results arrive once each, in order, and each has a single class value.
        assertEquals((0 until 60).toList(), results.map { it.classEncoding.single() })
        assertEquals(59_000L, results.last().timeStampSystemMs)
        // The status query falls through to the status branch, whose 1 reads as true.
        assertEquals(true, provider.getServiceStatus())
        provider.updateProcessing(false)
        assertEquals(false, companion.processing)
    }

    @Test
    fun audioClassifierPagesBySessionWithOrWithoutEmbeddings() {
        // The data and status authorities each get their own Companion instance, and both serve
        // through the same query.
        Robolectric.setupContentProvider(Companion::class.java, "com.lanteren.audioclassifier.feature.contentprovider.datacontentprovider")
        Robolectric.setupContentProvider(Companion::class.java, "com.lanteren.audioclassifier.feature.contentprovider.statuscontentprovider")
        val provider = AudioClassifierDataProvider(resolver)

        val frames = runBlocking { provider.getData("1_2", false).toList() }
        assertEquals((0 until 60).toList(), frames.map { it.classEncoding.single() })
        // Without embeddings the last column is null and the frames carry an empty embedding; with
        // them, [1.0] yields a single value.
        assertEquals(0, frames.first().embedding!!.size)
        assertEquals(1, runBlocking { provider.getData("1_2", true).toList() }.first().embedding!!.size)
        assertEquals(true, provider.serviceStatus)
        assertEquals(true, provider.classifierStatus)
    }
}
