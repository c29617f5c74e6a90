/*
 * One `Function3` dispatches on `kind` to four unrelated bodies. Kind 0, and any kind above 2,
 * forward the captured `target` and `flag` plus the three arguments to imported helpers. Kind 1
 * applies a picked year, month and day to a `DateRangePanel`. Kind 2 renders a device row built by
 * `deviceRowContent`. Each branch casts `target` and the arguments to the types it needs, so a
 * caller that pairs a kind with mismatched values gets a `ClassCastException`.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.f
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.d
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import com.selrotec.data.remote.subscription.ProDeviceInfo
import java.util.Calendar

class ComposeSwitchLambda(
    @JvmField val target: Any?,
    @JvmField val flag: Boolean,
    @JvmField val kind: Byte,
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Date-panel form fixes kind 1; `flag` true makes the picked date the new start, false makes
     * it the new end.
     */
    constructor(flag: Boolean, panel: DateRangePanel) : this(panel, flag, 1)

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        return when (kind.toInt()) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                f(target as Function0<Boolean>, flag, p1 as Modifier, p2 as Composer, p3 as Int)
            }
            1 -> {
                val panel = target as DateRangePanel
                val textSetter = panel.textSetter
                val calendar = Calendar.getInstance()
                // `Calendar.set` treats the month as zero-based, and hours, minutes, seconds and
                // milliseconds are zeroed, so `before()` compares whole days and a same-day start
                // and end never count as out of order.
                calendar.set(p1 as Int, p2 as Int, p3 as Int, 0, 0, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                // On the start side the end is pulled forward only in range mode, so outside range
                // mode the end can stay earlier than the start.
                if (flag) {
                    val time = calendar.time
                    panel.startDate = time
                    // 结束日期早于新的开始日期时与开始日期对齐
                    if (panel.rangeMode && panel.endDate.before(time)) {
                        panel.endDate = panel.startDate
                    }
                } else {
                    // On the end side the value is clamped to the start whatever the mode, so a
                    // picked end earlier than the start becomes the start.
                    panel.endDate = if (calendar.time.before(panel.startDate)) {
                        panel.startDate
                    } else {
                        calendar.time
                    }
                }
                // Both labels are refreshed from the panel after either branch, and the callback
                // receives the final pair, so listeners always see clamped values.
                val dateFormat = panel.dateFormat
                textSetter.setValue(panel.tvDateValue, dateFormat.format(panel.startDate))
                textSetter.setValue(panel.tvEndDateValue, dateFormat.format(panel.endDate))
                panel.onRangeChanged.invoke(panel.startDate, panel.endDate, panel.rangeMode)
                Unit
            }
            2 -> {
                @Suppress("UNCHECKED_CAST")
                val content = deviceRowContent(target as ProDeviceInfo, flag) as Function3<ColumnScope, Composer, Int, Unit>
                content(p1 as ColumnScope, p2 as Composer, p3 as Int)
            }
            else -> d(target as State<*>, flag, p1 as MeasureScope, p2 as Measurable, p3 as Constraints)
        }
    }
}

/**
 * Builds a full-width row whose weighted column holds a title line with badges, an optional
 * details line and a shortened ID line.
 */
private fun deviceRowContent(
    info: ProDeviceInfo,
    showPrimaryBadge: Boolean,
): @Composable ColumnScope.() -> Unit = {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null or blank model falls back to a fixed label, so the title is never empty.
                val deviceModel = info.deviceModel?.takeIf { !it.isBlank() } ?: "\u672a\u77e5\u8bbe\u5907"
                Text(
                    deviceModel,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyLarge,
                )
                // The primary badge follows the caller's flag, while the pro badge below follows
                // `info.proAllowed`.
                if (showPrimaryBadge) {
                    Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = MaterialTheme.colorScheme.primary,
                        content = ProDeviceBadges.primaryBadge,
                    )
                }
                if (info.proAllowed) {
                    Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = MaterialTheme.colorScheme.tertiaryContainer,
                        content = ProDeviceBadges.proAllowedBadge,
                    )
                }
            }
            // Each part is added only when present. Null or blank OS text is skipped, and a null
            // `formatTimestamp` result drops its entry. The authorization time is considered only
            // for pro-allowed devices.
            val details = buildList {
                info.osVersion?.takeIf { !it.isBlank() }?.let { add(it) }
                formatTimestamp(info.lastActiveAt)?.let { add("\u6700\u8fd1\u6d3b\u8dc3\uff1a$it") }
                if (info.proAllowed) {
                    formatTimestamp(info.proAllowedAt)?.let { add("\u6388\u6743\u4e8e\uff1a$it") }
                }
            }
            // With no parts, the details line is left out entirely rather than drawn empty.
            if (details.isNotEmpty()) {
                Text(
                    details.joinToString(" \u00b7 "),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Shows at most the first 8 characters of the UUID; `take` returns a shorter ID whole,
            // and the ellipsis is appended either way.
            Text(
                "\u8bbe\u5907 ID: ${info.deviceUuid.take(8)}\u2026",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
