/*
 * Runs the debug log flow of DebugLogHostActivity end to end against a local StudyServer, whose
 * stored files go into a TemporaryFolder. The test gets an OAuth2 token from the server for
 * participant 1 and stores it as probandInfo. It then clicks through consent and the issue
 * description, checks the rows of generated files, waits for the upload to reach disk and finally
 * goes back.
 */
package com.lanteren.xs.android.core.debuglog

import android.widget.EditText
import android.widget.TextView
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.Screens
import com.lanteren.xs.android.core.debuglog.customview.IndefiniteCompletableView
import com.lanteren.xs.android.core.utils.rest.OAuth2
import com.lanteren.xs.android.core.utils.rest.RestClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import studyserver.StudyServer
import java.io.File
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class DebugLogHostActivityTest {
    @get:Rule
    val store = TemporaryFolder()
    /**
     * lazy delays construction until the rule has created the folder; reading store.root earlier
     * throws.
     */
    private val server by lazy { StudyServer(File("../stubs/studyserver/study"), store.root) }

    @After
    fun stopServer() = server.stop()

    /** Consent, the issue described, the files generated, then uploaded to the study's server; back to the description. */
    @Test
    fun generatesAndUploadsTheDebugLogs() {
        // Port 0 lets the system choose a free port, which is why participantUrl is read only
        // after start.
        server.start(0)
        Screens.track()
        val app = Screens.prepareStudy()
        val token = OAuth2.getAuthToken(app.httpAccess, URI(server.participantUrl("1")),
            "CLIENT_ID_PLACEHOLDER", "CLIENT_SECRET_PLACEHOLDER", app.deviceID)
        // All five fields come from the token response, so later requests go to the server's
        // instance URL with its study and participant ids.
        app.probandInfo = RestClient.ProbandInfo(token.authToken, token.refreshToken, token.instanceUrl, token.studyId, token.probandId)

        val activity = Robolectric.buildActivity(DebugLogHostActivity::class.java).setup().get()
        Screens.click(app.getString(R.string.next))
        Screens.views(activity.window.decorView, EditText::class.java).single().setText("The alarm did not ring at 14:00.")
        Screens.click(app.getString(R.string.next))
        // each row of the generated files named by its file
        assertEquals(listOf("Exit reasons", "Device information", "Issue", "Logcat", "App log", "Variables"),
            Screens.views(activity.window.decorView, IndefiniteCompletableView::class.java)
                .map { it.findViewById<TextView>(R.id.indefinite_completable_text)!!.text.toString() })

        // The server keeps each debug upload of participant 1 in a numbered folder
        val uploaded = File(store.root, "debug/1/1")
        val finish = app.getString(R.string.finish_content_description)
        // Polls up to 200 times with 50 ms sleeps, about 10 s, and stops as soon as the folder
        // holds files. The sleeps are real time, so work outside the main looper can finish.
        // Finish is clicked whenever it shows, and runCatching absorbs a click that fails while
        // the screen changes.
        for (i in 0 until 200) {
            if (uploaded.list().orEmpty().isNotEmpty()) break
            Thread.sleep(50)
            if (finish in Screens.texts()) runCatching { Screens.click(finish) }
        }
        // At least five uploaded files are expected; the assertion message lists what arrived.
        assertTrue(uploaded.list().orEmpty().toList().toString(), uploaded.list().orEmpty().size >= 5)
        // The issue text must reach the server unchanged, as issue.txt.
        assertEquals("The alarm did not ring at 14:00.", File(uploaded, "issue.txt").readText())

        // back from the generated files to the description, which keeps its text
        activity.onBackPressedDispatcher.onBackPressed()
        // Idling lets the back press return to the description page before its EditText is read.
        Screens.idle()
        assertEquals("The alarm did not ring at 14:00.", Screens.views(activity.window.decorView, EditText::class.java).single().text.toString())
    }
}
