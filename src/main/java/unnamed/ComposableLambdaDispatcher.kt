/*
 * Implements a single Function3 object that stands in for many small composable lambdas, choosing
 * the body to run from the byte id fixed at construction. Callers pass a Composer as the second
 * argument and an Int change mask as the third; the first argument is never read. Each rendering
 * branch asks the composer whether to execute, wraps its work in optional trace events, and emits
 * a Text or a padded Column through the private composable helper, or otherwise skips to the end
 * of its group. Ids 0 to 7, 13 and 14 throw UnsupportedOperationException instead, and every
 * branch that returns yields Unit.
 */
@file:OptIn(androidx.compose.runtime.InternalComposeApi::class)

package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shared three-argument lambda; [id] selects which body runs.
 */
class ComposableLambdaDispatcher(val id: Byte): Function3<Any?, Any?, Any?, Any?> {
    /** Runs source composable [content] in the caller's composition. */
    @Suppress("UNCHECKED_CAST")
    private fun composable(composer: Composer, content: @Composable () -> Unit) = (content as (Composer, Int) -> Unit)(composer, 0)

    /**
     * Dispatch is on id converted to Int, so any value not listed, such as 29 or a negative byte
     * like -1, falls through to the else branch rather than failing. The when is used as an
     * expression, so each branch must either throw or end in Unit to supply the Any? result.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? = when(id.toInt()) {
        // Ids 0 through 7 have no body here. Selecting any of them throws at once, before p2 or p3
        // are cast, so even null arguments end in UnsupportedOperationException rather than a cast
        // error.
        0 -> throw UnsupportedOperationException("library-internal: material3.internal measure policy")
        1 -> throw UnsupportedOperationException("library-internal: material3.internal measure policy")
        2 -> throw UnsupportedOperationException("library-internal: foundation.text modifier")
        3 -> throw UnsupportedOperationException("library-internal: material3 measure policy")
        4 -> throw UnsupportedOperationException("library-internal: ComposableSingletons\$BasicTextFieldKt")
        5 -> throw UnsupportedOperationException("library-internal: ComposableSingletons\$BasicTextFieldKt")
        6 -> throw UnsupportedOperationException("library-internal: ComposableSingletons\$BasicTextFieldKt")
        7 -> throw UnsupportedOperationException("library-internal: ComposableSingletons\$BasicTextFieldKt")
        8 -> {
            // p2 must be the Composer of the running composition. A null or any other value fails
            // this cast and throws before anything is emitted.
            val composer = p2 as Composer
            // p3 carries the caller's change mask and must be an Int, or the cast throws.
            val changed = p3 as Int
            // The first argument is false only when bits 0 and 4 of changed together read as 16.
            // For example, 16 and 0x11 is 16, which gives false, while 17 gives 17 and 0 gives 0,
            // both of which give true. The low bit alone is passed as the second argument. When
            // shouldExecute returns false, the else arm calls skipToGroupEnd so the composer moves
            // past this lambda's content.
            if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                // Start and end are each guarded by isTraceInProgress, so when tracing is off
                // neither call is made. The numeric key and label are passed through unchanged.
                if (isTraceInProgress()) traceEventStart(-853923134, changed, -1, "com.selrotec.util.ComposableSingletons\$BetaExpiryCheckerKt.lambda\$-853923134.<anonymous> (BetaExpiryChecker.kt:236)")
                // The helper casts the composable lambda to a function of Composer and Int and
                // calls it with 0 as the change flags. The Text is therefore emitted into the
                // caller's composition through the same composer.
                composable(composer) { Text("\u4e0b\u8f7d\u65b0\u7248\u672c (\u89e3\u9664\u8fc7\u671f)") }
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            // This Unit is the value of the branch and so the return value of invoke.
            Unit
        }
        9 -> {
            val composer = p2 as Composer
            val changed = p3 as Int
            // This branch follows the same execute-or-skip pattern as branch 8, with its own trace
            // key, label and fixed string.
            if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                if (isTraceInProgress()) traceEventStart(836487936, changed, -1, "com.selrotec.util.ComposableSingletons\$BetaExpiryCheckerKt.lambda\$836487936.<anonymous> (BetaExpiryChecker.kt:245)")
                composable(composer) { Text("\u62a2\u6551\u6570\u636e (\u5907\u4efd/\u5bfc\u51fa)") }
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            Unit
        }
        10 -> {
            val composer = p2 as Composer
            val changed = p3 as Int
            if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                // The structure is identical to branch 8; only the trace key, label and string
                // differ.
                if (isTraceInProgress()) traceEventStart(352649813, changed, -1, "com.selrotec.util.ComposableSingletons\$BetaExpiryCheckerKt.lambda\$352649813.<anonymous> (BetaExpiryChecker.kt:254)")
                composable(composer) { Text("\u9000\u51fa\u5e94\u7528") }
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            Unit
        }
        11 -> {
            val composer = p2 as Composer
            val changed = p3 as Int
            if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                if (isTraceInProgress()) traceEventStart(-159070555, changed, -1, "com.selrotec.util.ComposableSingletons\$BetaExpiryCheckerKt.lambda\$-159070555.<anonymous> (BetaExpiryChecker.kt:285)")
                // The string here is the same one branch 15 renders, but under a different trace
                // key.
                composable(composer) { Text("\u6211\u77e5\u9053\u4e86") }
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            Unit
        }
        12 -> {
            val composer = p2 as Composer
            val changed = p3 as Int
            if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                if (isTraceInProgress()) traceEventStart(1493171145, changed, -1, "com.selrotec.ui.filmroll.contactsheet.ComposableSingletons\$ContactSheetScreenKt.lambda\$1493171145.<anonymous> (ContactSheetScreen.kt:1448)")
                // Unlike the plain Text branches, this one fixes the font size at 13 sp and the
                // weight at SemiBold.
                composable(composer) { Text("\u786e\u5b9a", fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            Unit
        }
        // Ids 13 and 14, like 0 to 7, throw UnsupportedOperationException as soon as they are
        // selected.
        13 -> throw UnsupportedOperationException("library-internal: ComposableSingletons\$ContextMenuUiKt")
        14 -> throw UnsupportedOperationException("library-internal: ComposableSingletons\$CoreTextFieldKt")
        15 -> {
            val composer = p2 as Composer
            val changed = p3 as Int
            // This uses the same change-mask check as the other rendering branches, so a mask of
            // 16 skips the group here too.
            if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                if (isTraceInProgress()) traceEventStart(-2040666704, changed, -1, "com.selrotec.ui.components.ComposableSingletons\$DeviceKickedDialogKt.lambda\$-2040666704.<anonymous> (DeviceKickedDialog.kt:22)")
                composable(composer) { Text("\u6211\u77e5\u9053\u4e86") }
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            Unit
        }
        16 -> {
            val composer = p2 as Composer
            val changed = p3 as Int
            if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                if (isTraceInProgress()) traceEventStart(1863840191, changed, -1, "com.selrotec.ui.filmroll.ComposableSingletons\$FilmRollIntroScreenKt.lambda\$1863840191.<anonymous> (FilmRollIntroScreen.kt:391)")
                // Branch 23 renders this identical string, each branch under its own trace key and
                // label.
                composable(composer) { Text("\u4e86\u89e3PRO\u6743\u76ca") }
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            Unit
        }
        17 -> {
            val composer = p2 as Composer
            val changed = p3 as Int
            if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                if (isTraceInProgress()) traceEventStart(1281563340, changed, -1, "com.selrotec.ui.filmroll.ComposableSingletons\$FilmRollIntroScreenKt.lambda\$1281563340.<anonymous> (FilmRollIntroScreen.kt:420)")
                // TextAlign.Start is read outside the helper lambda and captured by it. Combined
                // with fillMaxWidth, the text spans the full available width and begins at the
                // leading edge.
                val start = TextAlign.Start
                composable(composer) { Text("\u4ec5\u4fee\u6539\u672c\u80f6\u5377", Modifier.fillMaxWidth(), textAlign = start) }
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            Unit
        }
        18 -> {
            val composer = p2 as Composer
            val changed = p3 as Int
            if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                if (isTraceInProgress()) traceEventStart(1153041923, changed, -1, "com.selrotec.ui.filmroll.ComposableSingletons\$FilmRollIntroScreenKt.lambda\$1153041923.<anonymous> (FilmRollIntroScreen.kt:435)")
                // The layout matches branch 17: full width and start-aligned, with a different
                // string.
                val start = TextAlign.Start
                composable(composer) { Text("\u4fee\u6539\u6240\u6709\u80f6\u5377", Modifier.fillMaxWidth(), textAlign = start) }
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            Unit
        }
        19 -> {
            val composer = p2 as Composer
            val changed = p3 as Int
            if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                if (isTraceInProgress()) traceEventStart(1070095799, changed, -1, "com.selrotec.ui.filmroll.ComposableSingletons\$FilmRollIntroScreenKt.lambda\$1070095799.<anonymous> (FilmRollIntroScreen.kt:471)")
                // The string matches branch 12, but here it uses the theme's default font size and
                // weight.
                composable(composer) { Text("\u786e\u5b9a") }
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            Unit
        }
        20 -> {
            val composer = p2 as Composer
            val changed = p3 as Int
            if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                if (isTraceInProgress()) traceEventStart(422079033, changed, -1, "com.selrotec.ui.filmroll.ComposableSingletons\$FilmRollIntroScreenKt.lambda\$422079033.<anonymous> (FilmRollIntroScreen.kt:476)")
                // Branches 20, 21, 22 and 24 all render this identical string, each under its own
                // trace key and label.
                composable(composer) { Text("\u53d6\u6d88") }
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            Unit
        }
        21 -> {
            val composer = p2 as Composer
            val changed = p3 as Int
            if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                if (isTraceInProgress()) traceEventStart(-1162529087, changed, -1, "com.selrotec.ui.filmroll.ComposableSingletons\$FilmRollIntroScreenKt.lambda\$-1162529087.<anonymous> (FilmRollIntroScreen.kt:396)")
                composable(composer) { Text("\u53d6\u6d88") }
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            Unit
        }
        22 -> {
            val composer = p2 as Composer
            val changed = p3 as Int
            if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                if (isTraceInProgress()) traceEventStart(-1050199560, changed, -1, "com.selrotec.ui.filmroll.ComposableSingletons\$FilmRollIntroScreenKt.lambda\$-1050199560.<anonymous> (FilmRollIntroScreen.kt:447)")
                composable(composer) { Text("\u53d6\u6d88") }
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            Unit
        }
        23 -> {
            val composer = p2 as Composer
            val changed = p3 as Int
            if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                // This repeats the string of branch 16 under a separate trace key.
                if (isTraceInProgress()) traceEventStart(1356698294, changed, -1, "com.selrotec.ui.navigation.ComposableSingletons\$SelrotecNavGraphKt.lambda\$1356698294.<anonymous> (SelrotecNavGraph.kt:595)")
                composable(composer) { Text("\u4e86\u89e3PRO\u6743\u76ca") }
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            Unit
        }
        24 -> {
            val composer = p2 as Composer
            val changed = p3 as Int
            if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                if (isTraceInProgress()) traceEventStart(1739371764, changed, -1, "com.selrotec.ui.navigation.ComposableSingletons\$SelrotecNavGraphKt.lambda\$1739371764.<anonymous> (SelrotecNavGraph.kt:583)")
                composable(composer) { Text("\u53d6\u6d88") }
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            Unit
        }
        25 -> {
            val composer = p2 as Composer
            val changed = p3 as Int
            if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                if (isTraceInProgress()) traceEventStart(1862221510, changed, -1, "com.selrotec.ui.filmroll.ComposableSingletons\$NativeCameraModelPickerViewKt.lambda\$1862221510.<anonymous> (NativeCameraModelPickerView.kt:500)")
                composable(composer) { Text("\u4e86\u89e3 PRO \u6743\u76ca") }
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            Unit
        }
        26 -> {
            val composer = p2 as Composer
            val changed = p3 as Int
            if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                if (isTraceInProgress()) traceEventStart(-345169848, changed, -1, "com.selrotec.ui.filmroll.ComposableSingletons\$NativeCameraModelPickerViewKt.lambda\$-345169848.<anonymous> (NativeCameraModelPickerView.kt:492)")
                // This is a plain Text with theme defaults, skipped through skipToGroupEnd when
                // shouldExecute returns false.
                composable(composer) { Text("\u7ee7\u7eed\u521b\u5efa") }
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            Unit
        }
        27 -> {
            val composer = p2 as Composer
            val changed = p3 as Int
            if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                // Unlike the single-Text branches, this one builds a padded Column holding a
                // heading, a fixed gap and a long body text.
                if (isTraceInProgress()) traceEventStart(-1077300156, changed, -1, "com.selrotec.ui.onboarding.ComposableSingletons\$PrivacyPolicyDialogKt.lambda\$-1077300156.<anonymous> (PrivacyPolicyDialog.kt:101)")
                // The column stacks its children from the top and aligns them to the start edge.
                composable(composer) {
                    // Padding of 12 dp on the left and right and 10 dp on the top and bottom is
                    // applied to the column itself, so it surrounds both texts.
                    Column(Modifier.padding(horizontal = 12.dp, vertical = 10.dp), Arrangement.Top, Alignment.Start) {
                        // Color and style are read from MaterialTheme during composition, so the
                        // heading follows the current theme's onSurface color and titleSmall
                        // typography, with the weight forced to Bold.
                        Text("\u8bf7\u60a8\u91cd\u70b9\u9605\u8bfb\uff08Android\uff09", color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                        // A fixed 6 dp gap separates the heading from the body text below it.
                        Spacer(Modifier.height(6.dp))
                        // The body is a single Text whose string uses blank lines between its
                        // paragraphs. It is styled with bodySmall typography and the same
                        // onSurface color as the heading.
                        Text("\u2022 Android \u8bbe\u5907\u6807\u8bc6\u7b26\uff08Android ID\uff09\uff1a\u5728\u60a8\u70b9\u51fb\u300c\u540c\u610f\u5e76\u7ee7\u7eed\u300d\u540e\uff0c\u6211\u4eec\u4f1a\u5728\u968f\u540e\u7684\u542f\u52a8\u4e0e\u521d\u59cb\u5316\u6d41\u7a0b\u4e2d\u901a\u8fc7\u7cfb\u7edf\u63a5\u53e3\u8bfb\u53d6 Settings.Secure.ANDROID_ID\uff08\u8bfb\u53d6\u65f6\u523b\u53ef\u80fd\u4e0e\u540c\u610f\u64cd\u4f5c\u5728\u65f6\u95f4\u4e0a\u975e\u5e38\u63a5\u8fd1\uff0c\u4f46\u4e0d\u4f1a\u53d1\u751f\u4e8e\u540c\u610f\u4e4b\u524d\uff09\uff0c\u7528\u4e8e\u8bbe\u5907\u4f1a\u8bdd\u6ce8\u518c\u4e0e\u5b89\u5168\u6821\u9a8c\u3001\u8ba2\u9605\u6743\u76ca\u4e0b\u7684\u591a\u8bbe\u5907\u6570\u91cf\u7ba1\u7406\u3001\u5e94\u7528\u5185\u68c0\u67e5\u66f4\u65b0\u53ca\u7248\u672c\u7b56\u7565\u7b49\uff1b\u4e0d\u7528\u4e8e\u5e7f\u544a\u8ffd\u8e2a\u6216\u4e2a\u6027\u5316\u5e7f\u544a\u3002\n\n\u2022 \u7b2c\u4e09\u65b9 SDK\uff08APP\u652f\u4ed8\u5ba2\u6237\u7aefSDK\uff09\uff1a\u5728\u60a8\u4f7f\u7528\u652f\u4ed8\u7b49\u529f\u80fd\u65f6\uff0cSDK \u53ef\u80fd\u8bfb\u53d6\u5df2\u5b89\u88c5\u5e94\u7528\u5217\u8868\u4fe1\u606f\uff0c\u7528\u4e8e\u652f\u4ed8\u73af\u5883\u5b89\u5168\u6821\u9a8c\u4e0e\u98ce\u9669\u9632\u63a7\u3002SDK \u540d\u79f0\uff1aAPP\u652f\u4ed8\u5ba2\u6237\u7aefSDK\uff1b\u5f00\u53d1\u8005\uff1a\u652f\u4ed8\u5b9d(\u676d\u5dde)\u4fe1\u606f\u6280\u672f\u6709\u9650\u516c\u53f8\uff1bSDK \u9690\u79c1\u653f\u7b56\u94fe\u63a5\uff1ahttps://opendocs.alipay.com/open/54/01g6qm#%E6%94%AF%E4%BB%98%E5%AE%9D%20App%20%E6%94%AF%E4%BB%98%E5%AE%A2%E6%88%B7%E7%AB%AF%20SDK%20%E9%9A%90%E7%A7%81%E6%94%BF%E7%AD%96\n\n\u2022 \u7b2c\u4e09\u65b9 SDK\uff08\u767e\u5ea6Android\u5b9a\u4f4dSDK / \u767e\u5ea6\u5730\u56fe\u641c\u7d22 SDK\uff09\uff1a\u5728\u60a8\u5b9e\u9645\u4f7f\u7528\u5b9a\u4f4d\u3001\u5730\u70b9\u9009\u62e9\u7b49\u76f8\u5173\u529f\u80fd\u65f6\uff0cSDK \u53ef\u80fd\u8bfb\u53d6\u8bbe\u5907 MAC \u5730\u5740\u3001\u4f4d\u7f6e\u4fe1\u606f\u3001\u7279\u5b9a\u7c7b\u578b\u4f20\u611f\u5668\u5217\u8868\u7b49\uff0c\u7528\u4e8e Wi-Fi \u8f85\u52a9\u5b9a\u4f4d\u4e0e\u7f51\u7edc\u73af\u5883\u8bc6\u522b\u3002Selrotec \u81ea\u8eab\u4e0d\u8bfb\u53d6\u8bbe\u5907\u4f20\u611f\u5668\u6216\u4f20\u611f\u5668\u5217\u8868\u3002SDK \u540d\u79f0\uff1a\u767e\u5ea6Android\u5b9a\u4f4dSDK\uff1b\u5f00\u53d1\u8005\uff1a\u5317\u4eac\u767e\u5ea6\u7f51\u8baf\u79d1\u6280\u6709\u9650\u516c\u53f8\uff1bSDK \u9690\u79c1\u653f\u7b56\u94fe\u63a5\uff1ahttps://lbs.baidu.com/index.php?title=openprivacy\n\n\u2022 \u82e5\u60a8\u4e0d\u540c\u610f\u4e0a\u8ff0\u5904\u7406\uff0c\u8bf7\u70b9\u51fb\u300c\u4e0d\u540c\u610f\u5e76\u9000\u51fa\u300d\u6216\u505c\u6b62\u4f7f\u7528\u672c\u5e94\u7528\u3002", color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodySmall)
                    }
                }
                // The end event is guarded separately from the start and runs only after the whole
                // column has been emitted.
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            Unit
        }
        28 -> {
            val composer = p2 as Composer
            val changed = p3 as Int
            if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                // This uses the same key-and-label tracing as the other rendering branches, again
                // only while isTraceInProgress is true.
                if (isTraceInProgress()) traceEventStart(-1695099572, changed, -1, "com.selrotec.ui.onboarding.ComposableSingletons\$PrivacyPolicyDialogKt.lambda\$-1695099572.<anonymous> (PrivacyPolicyDialog.kt:141)")
                composable(composer) { Text("\u540c\u610f\u5e76\u7ee7\u7eed") }
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            Unit
        }
        else -> {
            // This branch runs for id 29 and for any other id not listed above, including negative
            // bytes, so it also serves as the fallback body.
            val composer = p2 as Composer
            val changed = p3 as Int
            if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                if (isTraceInProgress()) traceEventStart(-1261735719, changed, -1, "com.selrotec.ui.onboarding.ComposableSingletons\$PrivacyPolicyDialogKt.lambda\$-1261735719.<anonymous> (PrivacyPolicyDialog.kt:148)")
                // The text color comes from the theme's secondary color instead of the Text
                // default.
                composable(composer) { Text("\u4e0d\u540c\u610f\u5e76\u9000\u51fa", color = MaterialTheme.colorScheme.secondary) }
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            // Like every rendering branch, it returns Unit whether the body ran or was skipped.
            Unit
        }
    }
}
