/*
 * Completes a password recovery opened from a link. Every intent, whether at launch or
 * redelivered, is handed to the Supabase client's deep-link handler, and the recovery screen's
 * callback returns to MainActivity. The language code is read once in onCreate.
 */
package com.fenletix.android

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.fragment.app.FragmentActivity
import com.fenletix.android.core.FenletixLanguageStore
import com.fenletix.android.core.FenletixSupabase
import com.fenletix.android.ui.PasswordRecoveryScreen
import io.github.jan.supabase.auth.handleDeeplinks

class PasswordRecoveryActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FenletixSupabase.client.handleDeeplinks(intent)
        val languageCode = FenletixLanguageStore(applicationContext).activeCode()
        setContent {
            PasswordRecoveryScreen(languageCode, { returnToFenletix() })
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        FenletixSupabase.client.handleDeeplinks(intent)
    }

    private fun returnToFenletix() {
        startActivity(
            Intent(this, MainActivity::class.java).apply {
                // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity through onNewIntent
                // instead of stacking a new instance. This bare intent carries no link.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            },
        )
        finish()
    }
}
