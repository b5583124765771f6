/*
 * Builds the URL of the participant's messages page from lanterenXS's probandInfo and exposes it
 * as a StateFlow for MessageActivity. resetMessages clears the unread count that
 * FcmListenerService raises and cancels the notifications that service posted on the message
 * channel. It then emits a fresh MessageUrl.
 */
package com.lanteren.xs.android.core.activities

import android.app.NotificationManager
import androidx.lifecycle.ViewModel
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.utils.rest.RestRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The page of the participant's messages on the study server. A new instance is emitted on each
 * reset, so the same URL loads again.
 */
class MessageUrl(val url: String)

/**
 * Holds the messages page for MessageActivity; a reset marks the messages as read and drops their
 * notifications.
 */
class MessageActivityViewModel(private val notificationManager: NotificationManager) : ViewModel() {

    /**
     * Computed at creation; without probandInfo the URL stays empty until resetMessages computes
     * it again.
     */
    private val urlState = MutableStateFlow(MessageUrl(messagesUrl()))
    val urlStateFlow: StateFlow<MessageUrl> = urlState

    private fun messagesUrl(): String {
        val probandInfo = lanterenXS.getInstance().probandInfo ?: return ""
        // Only the path of the get-messages request is used, resolved against the participant's
        // instance URL.
        return probandInfo.instanceUrl.resolve(RestRequest.getRequestForGetMessages(probandInfo, null).path).toString()
    }

    fun resetMessages() {
        val app = lanterenXS.getInstance()
        app.setAmountOfUnreadMessages(0)
        val messageChannel = app.getString(R.string.notification_channel_message)
        // Only notifications currently showing are seen, and cancel needs both their tag and id to
        // remove them.
        notificationManager.activeNotifications
            .filter { it.notification.channelId == messageChannel }
            .forEach { notificationManager.cancel(it.tag, it.id) }
        urlState.value = MessageUrl(messagesUrl())
    }
}
