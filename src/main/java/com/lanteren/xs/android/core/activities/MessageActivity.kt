/*
 * Shows a messaging web page in a Compose screen whose WebView comes from an inflated view-binding
 * layout. The activity creates a view model around the notification manager, and the composable
 * loads the URL from that view model's state flow into the WebView. A message-received broadcast,
 * the toolbar refresh button and every resume all call resetMessages. The composable hands the
 * binding back to the activity, which uses it for back navigation and for tearing down the
 * WebView. The receiver is registered in onCreate and onResume and unregistered in onPause, which
 * also finishes the activity.
 */
package com.lanteren.xs.android.core.activities

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidViewBinding
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.compose.XSFragmentHolderM2
import com.lanteren.xs.android.core.databinding.MessageBinding
import com.lanteren.xs.android.core.informedconsent.views.helper.LanterenComposeTheme
import com.lanteren.xs.android.core.informedconsent.views.helper.XSAppCompatAppBar
import com.lanteren.xs.android.core.informedconsent.views.helper.XSAppCompatHelper
import com.lanteren.xs.android.core.utils.BroadcastUtil
import com.lanteren.xs.android.core.utils.assistActivity

class MessageActivity : ComponentActivity() {

    /**
     * Stays null until the composable's update block first runs, so every use before a null check
     * goes through safe calls.
     */
    private var binding: MessageBinding? = null

    private val notificationManager by lazy {
        ContextCompat.getSystemService(this, NotificationManager::class.java)!!
    }
    /**
     * A custom factory is needed because the view model takes the notification manager as a
     * constructor argument; the lazy manager is only looked up when the factory first runs.
     */
    private val viewModel by viewModels<MessageActivityViewModel> {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return MessageActivityViewModel(notificationManager) as T
            }
        }
    }

    /**
     * Steps back through the WebView history first and closes the screen only when there is no
     * earlier page; a still-null binding makes the comparison false, so the screen finishes.
     */
    private fun goBackInWebViewIfPossible() {
        if (binding?.webViewMessage?.getWebView()?.canGoBack() == true) {
            binding!!.webViewMessage.getWebView()!!.goBack()
        } else {
            finish()
        }
    }

    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            viewModel.resetMessages()
        }
    }

    private fun registerAutoRefreshFromNotification() {
        // RECEIVER_NOT_EXPORTED keeps this receiver to broadcasts sent from within the app, and
        // only intents with exactly this action string reach it.
        BroadcastUtil.registerBroadcastReceiver(this, broadcastReceiver, IntentFilter("com.lanteren.xs.android.core.FcmListenerService.MessageReceived"), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    private fun unregisterAutoRefreshFromNotification() {
        unregisterReceiver(broadcastReceiver)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lanterenXS.getInstance().setWindowFlags(window)
        setContent {
            MessageScreen(viewModel, { binding = it }, this::goBackInWebViewIfPossible)
        }
        // In kiosk mode assistActivity is applied on top of the window flags set above.
        if (lanterenXS.getInstance().config.KioskMode) {
            assistActivity()
        }
        setProgressBarIndeterminateVisibility(true)
        registerAutoRefreshFromNotification()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is detached from its parent layout before destroy is called on it.
        binding?.webViewRelativeLayout?.removeView(binding?.webViewMessage)
        binding?.webViewMessage?.destroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the key-down of Back is consumed; returning true keeps the default back behaviour
        // from also running.
        if (event.action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                goBackInWebViewIfPossible()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        unregisterAutoRefreshFromNotification()
        // Leaving the screen ends it, so returning later creates a fresh activity rather than
        // resuming this one.
        finish()
    }

    override fun onResume() {
        super.onResume()
        registerAutoRefreshFromNotification()
        // Each resume refreshes the messages, so the page reloads when the user comes back.
        viewModel.resetMessages()
    }
}

@Composable
fun MessageScreen(
    messageActivityViewModel: MessageActivityViewModel,
    onInflate: (MessageBinding) -> Unit,
    backButtonCallback: () -> Unit
) {
    // Reading the flow through collectAsState makes the code that reads urlState recompose when
    // the view model emits a new URL.
    val urlState by messageActivityViewModel.urlStateFlow.collectAsState()
    LanterenComposeTheme {
        XSAppCompatHelper {
            Scaffold(
                topBar = {
                    XSAppCompatAppBar(
                        title = stringResource(R.string.title_messaging),
                        onNavClick = { backButtonCallback() },
                        navIcon = {
                            IconButton(
                                onClick = { messageActivityViewModel.resetMessages() }
                            ) {
                                Icon(Icons.Default.Refresh, contentDescription = null)
                            }
                        }
                    )
                }) { contentPadding ->
                XSFragmentHolderM2 {
                    // The update block runs after inflation and again when urlState changes, so it
                    // passes the binding back to the activity and then reloads the current URL.
                    AndroidViewBinding(
                        MessageBinding::inflate,
                        modifier = Modifier.padding(contentPadding),
                        update = {
                            onInflate(this)
                            webViewMessage.scrollDownIfFinished(true)
                            webViewMessage.loadUrl(urlState.url)
                        }
                    )
                }
            }
        }
    }
}
