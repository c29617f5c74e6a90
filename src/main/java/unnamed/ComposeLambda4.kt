/*
 * Implements one composable lambda object that draws one of two things, depending on which
 * constructor built it: the home screen's overlay stack, or a Material theme wrapper around some
 * content. The overlay branch reads several state holders on the activity and shows dialogs,
 * prompts, banners and sheets only when the matching state is set, then picks an embedded Android
 * view from the view state's ordinal. The theme branch builds a typography from one font family,
 * picks a light or dark color scheme and runs the stored content inside MaterialTheme. Because the
 * fields are typed Any, each branch casts them back, so the kind byte must match the constructor
 * that filled the other fields.
 */
package unnamed

import android.content.Context
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.selrotec.NativeHomeActivity
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.CameraModelDto
import com.selrotec.util.UpdateManager.UpdateInfo

// kind 0: chrome overlay of NativeHomeActivity; kind 1: content of the Selrotec theme
@Suppress("UNCHECKED_CAST")
class ComposeLambda4 private constructor(
    private val kind: Byte,
    private val dark: Boolean,
    private val owner: Any,
    private val content: Any,
) : @Composable () -> Unit {
    /**
     * Builds the theme variant: owner holds the font family, content holds the composable body,
     * and dark picks the color scheme.
     */
    constructor(dark: Boolean, owner: FontFamily, content: @Composable () -> Unit) : this(1, dark, owner, content)

    /**
     * Builds the overlay variant; here dark only decides whether invoke draws the privacy policy
     * dialog alone (false) or the full overlay stack (true).
     */
    constructor(owner: NativeHomeActivity, dark: Boolean, content: HomeViewState) : this(
        0,
        dark,
        owner,
        content,
    )

    @Composable
    override fun invoke() {
        // Any kind other than 0 falls to the theme branch; the two constructors only ever produce
        // 0 or 1.
        when (kind.toInt()) {
            0 -> {
                val activity = owner as NativeHomeActivity
                val viewMode = content as HomeViewState
                val defaultFlags = NativeHomeActivity.DEFAULT_FLAGS
                // Keyed on Unit, so the effect starts once when this composable enters
                // composition, is not restarted on recomposition, and is cancelled when it leaves.
                LaunchedEffect(Unit, HomeLaunchEffect(activity, null, 0))
                val value = activity.nullableObjectState.value as String?
                value?.let { msg ->
                    AppUtils.DeviceKickedDialog(msg, HomeActionHandler(activity, 10) as () -> Unit)
                }
                // With dark false, nothing below this branch is drawn: no banners, sheets or
                // embedded views, only the privacy dialog on a full-size background box.
                if (!dark) {
                    Box(
                        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        PrivacyPolicyDialog(
                            HomeActionHandler(activity, 15) as () -> Unit,
                            HomeActionHandler(activity, 16) as () -> Unit,
                        )
                    }
                } else {
                    // The action buttons row and the update prompt never show together: while
                    // booleanState1 is true the prompt is skipped even if update info is present.
                    if (activity.booleanState1.value as Boolean) {
                        ActionButtonsRow(
                            HomeActionHandler(activity, 17) as () -> Unit,
                            HomeActionHandler(activity, 18) as () -> Unit,
                            HomeActionHandler(activity, 19) as () -> Unit,
                        )
                    } else {
                        (activity.updateInfoState.value as UpdateInfo?)?.let { info ->
                            val updateState = activity.installStepState.value as UpdateState
                            // Shown only when update info is non-null; the install step state is
                            // read only in that case and passed with four callbacks.
                            UpdatePrompt(
                                info,
                                updateState,
                                HomeActionHandler(activity, 20) as () -> Unit,
                                HomeActionHandler(activity, 21) as () -> Unit,
                                HomeActionHandler(activity, 22) as () -> Unit,
                                HomeActionHandler(activity, 23) as () -> Unit,
                            )
                        }
                    }
                    // The mode reaches the banner as an Int, so any Number stored in the state is
                    // truncated, for example 2.7 becomes 2.
                    if (activity.booleanState2.value as Boolean) {
                        StatusBarModeBanner(
                            (activity.statusBarModeState.value as Number).toInt(),
                            HomeActionHandler(activity, 11) as () -> Unit,
                        )
                    }
                    (activity.nullableState1.value as FilmRollEntity?)?.let { roll ->
                        val list = activity.cameraModels
                        // Shown only when a film roll is set; a null camera model list becomes an
                        // empty list, and a null showCompactGrid counts as false.
                        FilmRollIntroScreen(
                            roll,
                            list.orEmpty(),
                            HomeActionHandler(activity, 12) as () -> Unit,
                            ActivityDataLambda(activity, roll, 1),
                            null,
                            activity.showCompactGrid == true,
                            ActionTask(activity, roll, 7) as () -> Unit,
                            HomeActionHandler2(activity, 14) as (HomeItemSelection) -> Unit,
                        )
                    }
                    (activity.nullableState2.value as CameraModelDto?)?.let { camera ->
                        val compactGrid = activity.showCompactGrid == true
                        val rollId = activity.getViewModel().currentRollId()
                        // Picks the first entry whose trimmed camera id equals the camera's id
                        // exactly; with no match, or a null id, the label below is null.
                        val entry = activity.getViewModel().cameraEntries.value
                            .firstOrNull { it.cameraId()?.trim()?.toString() == camera.id }
                        val entryLabel = entry?.label()
                        // Same lookup over the list from buildRollItems, giving a summary built
                        // with an empty string argument, or null when no item matches.
                        val buildEntry = activity.buildRollItems()
                            .firstOrNull { it.cameraId()?.trim()?.toString() == camera.id }
                        val entrySummary = buildEntry?.summary("")
                        // The roll intro and this sheet are checked independently, so both can be
                        // on screen when both states are set.
                        CameraIntroBottomSheet(
                            camera,
                            HomeActionHandler(activity, 13) as () -> Unit,
                            compactGrid,
                            rollId,
                            HomeActionHandler(activity, 14) as () -> Unit,
                            entryLabel,
                            ComposeDispatchLambda(activity, camera, 14) as (String, Int) -> Unit,
                            entrySummary,
                        )
                    }
                    // Ordinals 0 and 1 each embed a different Android view made by its own
                    // factory, 2 embeds nothing, and any other ordinal is logged as an error.
                    when (viewMode.ordinal) {
                        0 -> {
                            // AndroidView calls the factory once to create the view and keeps that
                            // view across recompositions.
                            AndroidView(
                                factory = HomeActionHandler2(activity, 15) as (Context) -> View,
                                modifier = Modifier.fillMaxSize(),
                            )
                        }

                        1 -> {
                            AndroidView(
                                factory = HomeActionHandler2(activity, 16) as (Context) -> View,
                                modifier = Modifier.fillMaxSize(),
                            )
                        }

                        2 -> {}
                        else -> Logger2.logError()
                    }
                }
            }



            else -> {
                val family = owner as FontFamily
                val scheme = if (dark) DarkColorScheme else LightColorScheme
                val font = family
                // Sizes do not fall strictly by role name: titleMedium at 20sp is larger than
                // titleLarge at 17sp, and labelSmall at 11sp sits between bodyMedium at 12sp and
                // bodySmall at 10sp.
                val headlineLarge = TextStyle(
                    fontSize = 34.sp,
                    fontWeight = FontWeight.Black,
                    fontFamily = font,
                    letterSpacing = 0.sp,
                )
                val headlineMedium = TextStyle(
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = font,
                    letterSpacing = 0.sp,
                )
                val titleLarge = TextStyle(
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = font,
                    letterSpacing = 0.sp,
                )
                // titleMedium, bodySmall and labelSmall set no letterSpacing, so their spacing
                // stays unspecified in these styles.
                val titleMedium = TextStyle(
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = font,
                )
                // Body text is tightened with negative spacing: -0.4sp at 14sp here and -0.2sp at
                // 12sp for bodyMedium.
                val bodyLarge = TextStyle(
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = font,
                    letterSpacing = (-0.4).sp,
                )
                val bodyMedium = TextStyle(
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = font,
                    letterSpacing = (-0.2).sp,
                )
                val bodySmall = TextStyle(
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = font,
                )
                val labelSmall = TextStyle(
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = font,
                )
                // Only these eight styles are built here; the other seven Typography slots start
                // from their defaults.
                val typography = Typography(
                    headlineLarge = headlineLarge,
                    headlineMedium = headlineMedium,
                    titleLarge = titleLarge,
                    titleMedium = titleMedium,
                    bodyLarge = bodyLarge,
                    bodyMedium = bodyMedium,
                    bodySmall = bodySmall,
                    labelSmall = labelSmall,
                )
                // Copies the seven remaining default styles with the same family, so all fifteen
                // Typography styles end up using it.
                val updated = typography.copy(
                    displayLarge = typography.displayLarge.copy(fontFamily = family),
                    displayMedium = typography.displayMedium.copy(fontFamily = family),
                    displaySmall = typography.displaySmall.copy(fontFamily = family),
                    headlineSmall = typography.headlineSmall.copy(fontFamily = family),
                    titleSmall = typography.titleSmall.copy(fontFamily = family),
                    labelLarge = typography.labelLarge.copy(fontFamily = family),
                    labelMedium = typography.labelMedium.copy(fontFamily = family)
                )
                // The composable given to the first constructor runs inside this theme through a
                // ComposeDispatchLambda built from the family and content, so Material lookups
                // inside it see this scheme and the updated typography.
                MaterialTheme(
                    colorScheme = scheme,
                    typography = updated,
                    content = ComposeDispatchLambda(family, content, 21) as @Composable () -> Unit
                )
            }
        }
    }
}
