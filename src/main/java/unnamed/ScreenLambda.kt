/*
 * A single Function3 whose behaviour depends on a byte kind. Kind 0 composes a column of three
 * texts and three full-width buttons wired to the three captured callbacks. Kind 3 writes a float,
 * an Offset and a flag into three captured Compose states. Kinds 1, 2 and 4 throw. Any other kind
 * applies a picked year, month and day to a captured Date and passes it to the activity. The
 * meaning of first, second and third changes with kind, so each caller must supply captures that
 * match the kind it picks.
 */
package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.selrotec.NativeFilmRollDetailActivity
import java.util.Calendar
import java.util.Date
import kotlin.jvm.internal.Ref

/** Shared three-argument callback; [kind] selects which behaviour runs. */
class ScreenLambda(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Byte
) : Function3<Any?, Any?, Any?, Any?> {
    /**
     * Both the captures and p1..p3 are cast unchecked to the types the chosen kind expects, so a
     * mismatch surfaces as ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (kind.toInt()) {
            0 -> {
                val onPrimary = first as () -> Unit
                val onSecondary = second as () -> Unit
                val onTertiary = third as () -> Unit
                // Built anew on every invoke: three texts, then filled, outlined and text buttons
                // stacked one under another, all separated by fixed spacers.
                val content: @Composable ColumnScope.() -> Unit = {
                    Column(
                        modifier = Modifier.padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text("\ud83c\udfac", style = MaterialTheme.typography.displayMedium)
                        Spacer(Modifier.height(16.dp))
                        Text(
                            "\u5185\u6d4b\u7248\u672c\u5df2\u8fc7\u671f",
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.headlineSmall
                        )
                        Spacer(Modifier.height(8.dp))
                        Text(
                            "\u611f\u8c22\u60a8\u53c2\u4e0e Selrotec \u5185\u6d4b\uff01\n\n\u5185\u6d4b\u671f\u5df2\u4e8e \u672a\u8bbe\u7f6e \u7ed3\u675f\u3002\n\u8bf7\u4e0b\u8f7d\u6b63\u5f0f\u7248\u7ee7\u7eed\u4f7f\u7528\u3002",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        Spacer(Modifier.height(24.dp))
                        // Each button label comes from BetaExpiredDialogLabels, and the buttons
                        // call first, second and third in top-to-bottom order.
                        Button(
                            onClick = onPrimary,
                            modifier = Modifier.fillMaxWidth(),
                            content = BetaExpiredDialogLabels.primaryButtonLabel
                        )
                        Spacer(Modifier.height(8.dp))
                        OutlinedButton(
                            onClick = onSecondary,
                            modifier = Modifier.fillMaxWidth(),
                            content = BetaExpiredDialogLabels.outlinedButtonLabel
                        )
                        Spacer(Modifier.height(8.dp))
                        TextButton(
                            onClick = onTertiary,
                            modifier = Modifier.fillMaxWidth(),
                            content = BetaExpiredDialogLabels.textButtonLabel
                        )
                    }
                }
                // Runs the composable content with the caller's composer and change flags.
                (content as androidx.compose.runtime.internal.ComposableLambda).invoke(
                    p1 as ColumnScope,
                    p2 as Composer,
                    p3 as Int
                )
                return Unit
            }
            // Kinds 1, 2 and 4 throw UnsupportedOperationException whatever the arguments are.
            1 -> {
                throw UnsupportedOperationException("library-internal: BufferedChannel.onUndeliveredElementReceiveCancellationConstructor")
            }
            2 -> {
                throw UnsupportedOperationException("library-internal: CarouselItemScopeImpl.rememberMaskShape")
            }
            3 -> {
                val valueState = first as MutableFloatState
                val offsetState = second as MutableState<Offset>
                val flagState = third as MutableState<Boolean>
                val value = p1 as Float
                val offset = p2 as Offset
                val flag = p3 as Boolean
                // Writes straight into caller-owned states and reads nothing back; this branch
                // always returns Unit.
                valueState.floatValue = value
                offsetState.value = offset
                flagState.value = flag
                return Unit
            }
            4 -> {
                throw UnsupportedOperationException("library-internal: DragHandleKt.DragHandle measure policy")
            }
            else -> {
                // Any tag outside 0..4 lands here. p1..p3 are year, month and day, and the month
                // is 1-based, as the date picker reports it.
                val dateRef = first as Ref.ObjectRef<Date>
                val activity = second as NativeFilmRollDetailActivity
                val targetRef = third as Ref.ObjectRef<*>
                val year = p1 as Int
                val month = p2 as Int
                val day = p3 as Int
                // Uses the default time zone and starts from the stored date, so hour, minute and
                // second are kept and only year, month and day change.
                val calendar = Calendar.getInstance()
                calendar.time = dateRef.element
                calendar.set(Calendar.YEAR, year)
                // Subtracting one maps onto Calendar's zero-based field: 1 becomes JANUARY (0) and
                // 12 becomes DECEMBER (11).
                calendar.set(Calendar.MONTH, month - 1)
                // The default calendar is lenient, so an out-of-range day rolls forward; for
                // example, day 31 with month 4 ends up as the first of the next month.
                calendar.set(Calendar.DAY_OF_MONTH, day)
                // The ref is updated before applyShootDate runs, so the activity reads the new
                // date through it.
                dateRef.element = calendar.time
                NativeFilmRollDetailActivity.applyShootDate(activity, targetRef as Ref.ObjectRef<Any?>, dateRef as Ref.ObjectRef<Any?>)
                return Unit
            }
        }
    }
}
