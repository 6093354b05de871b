// The Application that Robolectric runs the app with (robolectric.properties): it does what the
// phone would before the app's code runs. It starts the Supabase stand-in, installs the
// AndroidKeyStore stand-in and runs the androidx.startup initializer that gives supabase-kt's
// session storage its Context (Robolectric starts no ContentProvider).
package com.fenletix.stubs

import android.app.Application
import androidx.startup.AppInitializer
import com.russhwolf.settings.SettingsInitializer

class StandInApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        SupabaseStandIn.startOnce()
        StandInKeyStoreProvider.install()
        AppInitializer.getInstance(this).initializeComponent(SettingsInitializer::class.java)
    }
}
