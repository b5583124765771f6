/*
 * Robolectric tests of the message and web page screens. The first test builds MessageActivity,
 * DisplayWebPageActivity and GamificationScoreActivity in turn. It reads what their WebViews
 * loaded through the WebView shadow, and it checks that the score screen stored a variable. The
 * second test feeds push messages straight into FcmListenerService.onMessageReceived and follows
 * them through the home screen's view model, the notification manager and the messages page's view
 * model. Both tests set probandInfo first, because the messages URL and its Authorization header
 * come from it.
 */
package com.lanteren.xs.android.core.activities

import android.content.ComponentName
import android.content.Intent
import android.webkit.WebView
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.messaging.RemoteMessage
import com.lanteren.xs.android.core.FcmListenerService
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.Screens
import com.lanteren.xs.android.core.activities.home.viewmodel.HomeScreenActivityViewModel
import com.lanteren.xs.android.core.bluetooth.service.BluetoothService
import com.lanteren.xs.android.core.sampling.variables.Variables
import com.lanteren.xs.android.core.utils.rest.RestClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class MessagesWebPagesScoreTest {

    /** The messages page of the participant (with its token), a web page from the menu, the score screen. */
    @Test
    fun showsMessagesWebPageAndScore() {
        Screens.track()
        val app = Screens.prepareStudy()
        app.probandInfo = RestClient.ProbandInfo("token7", null, URI("http://127.0.0.1:8080/"), "1", "1")

        val messages = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        Screens.idle()
        val inbox = shadowOf(Screens.views(messages.window.decorView, WebView::class.java).single())
        assertEquals("http://127.0.0.1:8080/api/v2/studies/1/probands/1/messages", inbox.lastLoadedUrl)
        // The header carries the token exactly as given, token7, with no prefix added.
        assertEquals("token7", inbox.lastAdditionalHttpHeaders["Authorization"])

        // The page gets both its URL and its title from intent extras. The title is then looked
        // for among the visible texts.
        val intent = Intent(RuntimeEnvironment.getApplication(), DisplayWebPageActivity::class.java)
            .putExtra(DisplayWebPageActivity.URL, DisplayWebPageActivity.TOS_URL)
            .putExtra(DisplayWebPageActivity.TITLE, "Terms")
        val page = Robolectric.buildActivity(DisplayWebPageActivity::class.java, intent).setup().get()
        assertTrue(Screens.texts().contains("Terms"))
        val web = shadowOf(Screens.views(page.window.decorView, WebView::class.java).single())
        assertEquals(DisplayWebPageActivity.TOS_URL, web.lastLoadedUrl)

        Robolectric.buildActivity(GamificationScoreActivity::class.java).setup()
        Screens.idle()
        // Looked up under the name GamificaionScoreLastSeen as written. A non-null value shows
        // that opening the score screen stored it.
        assertNotNull(Variables.getInstance().get("GamificaionScoreLastSeen"))
    }

    /** The study server's push message: counted on the home screen's message button and notified; the notification opens the messages, which marks them read; an open messages page reloads on the next. */
    @Test
    fun takesPushMessages() {
        Screens.track()
        val app = Screens.prepareStudy()
        app.probandInfo = RestClient.ProbandInfo("token7", null, URI("http://127.0.0.1:8080/"), "1", "1")
        // Keeps the home screen's bind to BluetoothService empty, since no sensor takes part here.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, BluetoothService::class.java))
        val fcm = Robolectric.buildService(FcmListenerService::class.java).create().get()
        // A data message whose only key is message; the builder needs a target address.
        val message = RemoteMessage.Builder("1@fcm.googleapis.com").addData("message", "new").build()
        fcm.onMessageReceived(message)

        val home = Robolectric.buildActivity(HomeScreenActivity::class.java).setup().get()
        // ViewModelProvider(home) returns the instance the activity itself uses, so the count of 1
        // comes from the single message received before the activity was built.
        assertEquals(1, ViewModelProvider(home)[HomeScreenActivityViewModel::class.java].messageNumber.value)
        val notifications = shadowOf(app.notificationManager)
        val notification = notifications.allNotifications.single()
        assertEquals(app.getString(R.string.notification_channel_message), notification.channelId)

        // The PendingIntent's saved intent starts MessageActivity, as tapping the notification
        // would.
        val messages = Robolectric.buildActivity(MessageActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup().get()
        assertEquals(0, app.amountOfUnreadMessages)
        // Opening the messages sets the unread count to 0 and removes the notification.
        assertTrue(notifications.allNotifications.isEmpty())

        val page = ViewModelProvider(messages)[MessageActivityViewModel::class.java].urlStateFlow
        // The current URL state is kept before the second push. assertNotSame compares identity,
        // so the page must have emitted a new value, even if it equals the old one.
        val shown = page.value
        fcm.onMessageReceived(message)
        Screens.idle()
        assertNotSame(shown, page.value)
    }
}
