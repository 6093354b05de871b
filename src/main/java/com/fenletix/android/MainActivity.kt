package com.fenletix.android

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.remember
import androidx.fragment.app.FragmentActivity
import com.fenletix.android.core.FenletixLanguageStore
import com.fenletix.android.ui.theme.FenletixTheme

class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Read once at creation, so recomposition never re-delivers the launch route.
        val initialPush = intent?.fenletixPushRoute()
        setContent {
            // remember keeps one store across recompositions.
            val store = remember { FenletixLanguageStore(applicationContext) }
            FenletixTheme {
                FenletixApp(
                    store.activeCode(),
                    intent?.data,
                    initialPush,
                )
            }
        }
    }

    /**
     * Remember the new intent and route it: a push route goes through
     * PushRouteBus, anything else is treated as a link and goes through
     * DeepLinkBus.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later reads of intent return this one rather than the launch intent.
        setIntent(intent)
        val push = intent.fenletixPushRoute()
        // A push route takes precedence, so each intent reaches only one bus.
        if (push != null) {
            PushRouteBus.emit(push)
        } else {
            DeepLinkBus.emit(intent.data)
        }
    }
}
