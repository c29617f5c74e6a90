/*
 * Defines the app's named colors, a light and a dark Material 3 color scheme, and the composable
 * wrapper that applies them. SelrotecTheme reads the current density and provides it again with
 * fontScale fixed at 1. It then wraps the content in MaterialTheme, choosing the scheme with
 * darkTheme and building the typography from AppFonts.fontFamily or the sans-serif fallback. The
 * public color values can be used by other UI code, while the private ones stay local to this
 * file.
 */
package unnamed

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Density

private val Ink = Color(0xFF1A1A1A)
private val Paper = Color(0xFFFAFAFA)
private val LightBackground = Color(0xFFF2F2F7)

val ColorNeutralGray = Color(0xFF8E8E93)
val ColorWhite = Color.White
val ColorDeepGreen = Color(0xFF1C1C1E)
val ColorBlue = Color(0xFF007AFF)
private val ColorYellow = Color(0xFFF2BF1A)
val ColorSlate = Color(0xFF4CAF50)
val ColorAzure = Color(0xFF007AFF)
val ColorTealAccent = Color(0xFF0A84FF)
val ColorOrange = Color(0xFFFF9500)
val ColorPeach = Color(0xFFFF9F0A)
private val ColorCyan = Color(0xFF32ADE6)
private val ColorCyanDark = Color(0xFF64D2FF)
val ColorRed = Color(0xFFFF3B30)
val ColorCoral = Color(0xFFFF453A)
private val ColorPurple = Color(0xFFAF52DE)
private val ColorPurpleDark = Color(0xFFBF5AF2)
val ColorLime = Color(0xFFF57C00)
val ColorSand = Color(0xFFE53935)

/**
 * Reverses the light scheme's primary pair: Paper is primary and Ink draws on it. surfaceTint is
 * transparent, so Material 3 tonal elevation adds no primary-colored tint to raised surfaces.
 */
val DarkColorScheme = darkColorScheme(
    primary = Paper,
    onPrimary = Ink,
    primaryContainer = Color(0xFF3A3A3C),
    onPrimaryContainer = Paper,
    secondary = ColorNeutralGray,
    secondaryContainer = Color(0xFF3A3A3C),
    onSecondaryContainer = Paper,
    background = Color(0xFF000000),
    surface = ColorDeepGreen,
    onSurface = Paper,
    surfaceVariant = Color(0xFF2C2C2E),
    onSurfaceVariant = ColorNeutralGray,
    surfaceTint = Color.Transparent,
    outline = Color(0xFF3A3A3C),
    outlineVariant = Color(0xFF48484A),
    surfaceContainerHigh = Color(0xFF3A3A3C),
    surfaceContainerLow = Color(0xFF2C2C2E),
)

/**
 * Uses Ink as primary with Paper drawn on it. Any role not passed here keeps the lightColorScheme
 * default.
 */
val LightColorScheme = lightColorScheme(
    primary = Ink,
    onPrimary = Paper,
    primaryContainer = Color(0xFFE8E8ED),
    onPrimaryContainer = Ink,
    secondary = ColorNeutralGray,
    secondaryContainer = Color(0xFFE5E5EA),
    onSecondaryContainer = Ink,
    background = LightBackground,
    surface = ColorWhite,
    onSurface = Ink,
    surfaceVariant = Color(0xFFE5E5EA),
    onSurfaceVariant = ColorNeutralGray,
    surfaceTint = Color.Transparent,
    outline = Color(0xFFD1D1D6),
    outlineVariant = Color(0xFFD1D1D6),
    surfaceContainerHigh = Color(0xFFE5E5EA),
    surfaceContainerLow = ColorWhite,
)

@Composable
fun SelrotecTheme(
    darkTheme: Boolean,
    content: @Composable () -> Unit,
) {
    // The ambient density is read before it is overridden, so the device's pixel density can be
    // carried into the new value.
    val density = LocalDensity.current
    // Falls back to the system sans-serif when no custom family is loaded
    val fontFamily = AppFonts.fontFamily ?: FontFamily.SansSerif
    // Pinning fontScale to 1f makes sp text sizes ignore the user's system font-size setting,
    // while dp sizes still follow the device density.
    CompositionLocalProvider(
        LocalDensity provides Density(density = density.density, fontScale = 1f),
        content = {
            MaterialTheme(
                colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme,
                typography = selrotecTypography(fontFamily),
                content = content,
            )
        },
    )
}
