/*
 * Registers this device's push token for the signed-in user through a database function. The call
 * sends the token, the app's package name, a fixed "fcm" environment label, a device id and the
 * current locale. Nothing is sent when the token is blank or no user is signed in.
 */
package com.fenletix.android.data

import android.content.Context
import android.provider.Settings
import com.fenletix.android.core.FenletixSupabase
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import java.util.Locale

class PushRegistrationRepository(private val context: Context) {
    private val supabase = FenletixSupabase.client
    private val json = Json {
        encodeDefaults = true
        explicitNulls = true
    }

    suspend fun registerCurrentUser(token: String) {
        if (token.isBlank() || supabase.auth.currentUserOrNull() == null) return

        val params = RegisterPushTokenParams(
            deviceToken = token,
            appBundleId = context.packageName,
            environment = "fcm",
            deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "android",
            locale = Locale.getDefault().toLanguageTag(),
        )
        // The function's result is not read.
        supabase.postgrest.rpc(
            function = "register_push_device_token",
            parameters = json.encodeToJsonElement(RegisterPushTokenParams.serializer(), params).jsonObject,
        )
    }
}
