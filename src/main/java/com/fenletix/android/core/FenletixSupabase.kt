package com.fenletix.android.core

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.functions.Functions
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.storage.Storage

/**
 * The one Supabase client of the app. Its URL and key are the settings fenletix.supabase.url and
 * fenletix.supabase.key; by default they point at the local stand-in server on this machine.
 */
object FenletixSupabase {
    val url: String = System.getProperty("fenletix.supabase.url") ?: "http://127.0.0.1:54321"
    private val key: String = System.getProperty("fenletix.supabase.key") ?: "fenletix-local-anon-key"

    val client: SupabaseClient = createSupabaseClient(supabaseUrl = url, supabaseKey = key) {
        install(Auth) {
            // The password-recovery link, fenletix://password-recovery, opens PasswordRecoveryActivity.
            scheme = "fenletix"
            host = "password-recovery"
        }
        install(Postgrest)
        install(Storage)
        install(Functions)
    }
}
