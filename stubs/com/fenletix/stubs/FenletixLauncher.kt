// The host's launcher for the app under Robolectric, which stands for the phone here: it does what
// the phone's launcher does and no more. It starts MainActivity as a user would, with a link or
// push extras when the settings fenletix.launch.link, fenletix.launch.push and
// fenletix.launch.recipient give them, hands the app a push token as FCM would when
// fenletix.launch.pushToken gives one, lets the app settle against the Supabase stand-in (which
// StandInApplication starts) and saves a screenshot of the screen to target/fenletix-screen.png.
// Run it with `mvn -q test -Dtest=FenletixLauncher` (see README.md); `mvn verify` does not run it.
package com.fenletix.stubs

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import com.fenletix.android.FenletixMessagingService
import com.fenletix.android.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class FenletixLauncher {
    @Test
    fun launch() {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        System.getProperty("fenletix.launch.link")?.let { intent.setAction(Intent.ACTION_VIEW).data = Uri.parse(it) }
        System.getProperty("fenletix.launch.push")?.let { intent.putExtra("deep_link", it) }
        System.getProperty("fenletix.launch.recipient")?.let { intent.putExtra("recipient_user_id", it) }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // FCM creates the app's messaging service and calls onNewToken when it issues a token.
        System.getProperty("fenletix.launch.pushToken")?.let {
            Robolectric.buildService(FenletixMessagingService::class.java).create().get().onNewToken(it)
        }
        repeat(100) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        // Every window, in the order they opened: the activity's, then its sheets' and dialogs'.
        val windows = Class.forName("android.view.WindowManagerGlobal").let { global ->
            global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null))
        } as List<*>
        val canvas = Canvas(bitmap)
        windows.filterIsInstance<View>().forEach { it.draw(canvas) }
        File("target/fenletix-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved the screen to target/fenletix-screen.png")
    }
}
