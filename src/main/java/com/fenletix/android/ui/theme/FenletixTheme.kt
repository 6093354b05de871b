/*
 * Picks a material3 colour scheme from the appearance saved in FenletixAppearanceStore and wraps
 * the content in MaterialTheme. A SYSTEM choice follows the device's dark setting, while LIGHT and
 * DARK force the choice. Brand colours that have no material slot are passed separately through
 * LocalLiquidTokens.
 */
package com.fenletix.android.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.fenletix.android.core.FenletixAppearance
import com.fenletix.android.core.FenletixAppearanceStore

private val Navy = Color(0xFF14213D)
private val Gold = Color(0xFFF2A541)

/** Brand colours that the material scheme has no slot for. */
data class LiquidTokens(val navyDeep: Color)

/**
 * FenletixTheme provides no value for this local, so every reader gets this default.
 */
val LocalLiquidTokens = staticCompositionLocalOf { LiquidTokens(navyDeep = Color(0xFF0B1630)) }

/** The app's material3 theme, light or dark as the appearance store says. */
@Composable
fun FenletixTheme(content: @Composable () -> Unit) {
    val context = LocalContext.current
    // remember keeps this first read for as long as the call stays in composition, so an
    // appearance saved later only takes effect once the theme is composed anew.
    val appearance = remember { FenletixAppearanceStore(context.applicationContext).selected }
    val dark = when (appearance) {
        FenletixAppearance.SYSTEM -> isSystemInDarkTheme()
        FenletixAppearance.LIGHT -> false
        FenletixAppearance.DARK -> true
    }
    val colors = if (dark) {
        darkColorScheme(primary = Gold, onPrimary = Navy, tertiary = Navy, onTertiary = Color.White)
    } else {
        lightColorScheme(primary = Navy, onPrimary = Color.White, tertiary = Navy, onTertiary = Color.White)
    }
    MaterialTheme(colorScheme = colors, content = content)
}
