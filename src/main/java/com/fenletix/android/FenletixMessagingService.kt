package com.fenletix.android

import com.fenletix.android.data.PushRegistrationRepository
import com.google.firebase.messaging.FirebaseMessagingService
import kotlinx.coroutines.runBlocking

/** Firebase Cloud Messaging hands each new token here; it is registered for the signed-in user. */
class FenletixMessagingService : FirebaseMessagingService() {
    // FCM calls this on its own worker thread, so waiting for the server here blocks no UI.
    override fun onNewToken(token: String) {
        runBlocking { runCatching { PushRegistrationRepository(applicationContext).registerCurrentUser(token) } }
    }
}
