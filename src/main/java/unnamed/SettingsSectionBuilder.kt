/*
 * Adds the rows of one settings section to the layout it is invoked with, and the kind byte fixed
 * at construction picks the section. Kind 0 adds two contact rows, 1 adds one account row, 2 adds
 * a Pro row and sometimes a restore row, and any other value adds an orders row. Every row goes
 * through the activity's addSettingRow, with a SettingsAction holding the activity and a numeric
 * code as its click handler and with colors taken from the ThemeColors. Activity state such as the
 * user, Pro status and sync availability is read at invocation, not when the builder is made.
 */
package unnamed

import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import com.selrotec.NativeSettingsActivity
import com.selrotec.R
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import kotlin.jvm.functions.Function1

class SettingsSectionBuilder(
    private val activity: NativeSettingsActivity,
    private val settings: ThemeColors,
    private val kind: Byte,
) : Function1<LinearLayout, Unit> {
    override fun invoke(layout: LinearLayout) {
        when (kind) {
            0.toByte() -> {
                activity.addSettingRow(
                    parent = layout,
                    title = activity.getString(R.string.about_red_note),
                    icon = activity.createDefaultIcon(R.drawable.xiaohongshu),
                    contentDescription = activity.getString(R.string.about_red_note),
                    onClick = SettingsAction(activity, 0),
                )
                activity.addSettingRow(
                    parent = layout,
                    title = activity.getString(R.string.contact_email),
                    icon = activity.createIcon(R.drawable.ms_mail_20, settings.iconTint, 20),
                    contentDescription = activity.getString(R.string.contact_email),
                    onClick = SettingsAction(activity, 1),
                )
            }

            1.toByte() -> {
                val currentUser = activity.userInfo
                // The account row with logout text appears only when cloud sync is available and a
                // user is present, so a user without cloud sync still gets the login row.
                if (activity.cloudSyncAvailable && currentUser != null) {
                    // A non-null phone is shown as it is; otherwise the label depends on isGuest.
                    val displayName = currentUser.phone ?: if (currentUser.isGuest) {
                        activity.getString(R.string.account_guest)
                    } else {
                        activity.getString(R.string.account_logged_in)
                    }
                    activity.addSettingRow(
                        parent = layout,
                        title = displayName,
                        trailingText = activity.getString(R.string.account_logout),
                        subtitleColor = settings.destructive,
                        showChevron = false,
                        icon = activity.createDefaultIcon(R.drawable.ic_settings_account_circle_24, settings.iconTint),
                        contentDescription = activity.getString(R.string.section_account),
                        onClick = SettingsAction(activity, 20),
                    )
                } else {
                    activity.addSettingRow(
                        parent = layout,
                        title = activity.getString(R.string.account_login_register),
                        trailingText = activity.getString(R.string.account_not_logged_in),
                        icon = activity.createDefaultIcon(R.drawable.ic_settings_account_circle_24, settings.accent),
                        contentDescription = activity.getString(R.string.account_login_cd),
                        onClick = SettingsAction(activity, 21),
                    )
                }
            }

            2.toByte() -> {
                val isPro = activity.isProState
                // The device-limit state needs both no Pro and this exact status code, so a Pro
                // user is never treated as over the limit.
                val isDeviceLimitExceeded = !isPro && activity.proStatus.statusCode == "DEVICE_LIMIT_EXCEEDED"
                // The title is "Selrotec PRO" in every case except the device-limit state.
                val title = when {
                    isPro -> "Selrotec PRO"
                    isDeviceLimitExceeded -> activity.getString(R.string.pro_device_limit_title)
                    else -> "Selrotec PRO"
                }
                // Pro users get an expiry line and the device-limit state gets a not-authorized
                // line, while everyone else gets no subtitle.
                val subtitle = when {
                    isPro -> {
                        val expireAt = activity.proStatus.expireTime
                        val formatted = if (!expireAt.isNullOrBlank()) {
                            // Instant.parse accepts only an ISO-8601 instant. A blank, missing or
                            // unparsable value falls through to the syncing text at the end.
                            val instant = try {
                                Instant.parse(expireAt.trim())
                            } catch (e: Exception) {
                                null
                            }
                            if (instant != null) {
                                // The instant is shifted to the device time zone before
                                // formatting, so the day shown can differ from the UTC day.
                                val zoned = instant.atZone(ZoneId.systemDefault())
                                activity.getString(
                                    R.string.pro_valid_until,
                                    if (LanguageManager.getCurrentLanguage().startsWith("zh")) {
                                        zoned.format(DateTimeFormatter.ofPattern("yyyy年M月d日", Locale.CHINA))
                                    } else {
                                        zoned.format(
                                            DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
                                                .withLocale(Locale.forLanguageTag(LanguageManager.getCurrentLanguage()))
                                        )
                                    },
                                )
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                        formatted ?: activity.getString(R.string.pro_expire_syncing)
                    }
                    isDeviceLimitExceeded -> activity.getString(R.string.pro_device_not_authorized)
                    else -> null
                }
                val trailingText = when {
                    isPro -> activity.getString(R.string.pro_active_trailing)
                    isDeviceLimitExceeded -> activity.getString(R.string.pro_view_trailing)
                    else -> activity.getString(R.string.pro_upgrade_trailing)
                }
                val icon = ImageView(activity).apply {
                    setImageResource(
                        when {
                            activity.isProProgressStarted -> R.drawable.infinity_badge
                            isPro -> R.drawable.pro_badge
                            else -> R.drawable.fan_badge
                        }
                    )
                    // Height is fixed at 18 dp and width wraps, and adjustViewBounds keeps the
                    // badge's aspect ratio.
                    adjustViewBounds = true
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        activity.dpToPx(18),
                    ).apply { gravity = Gravity.CENTER_VERTICAL }
                }
                activity.addSettingRow(
                    parent = layout,
                    title = title,
                    subtitle = subtitle,
                    trailingText = trailingText,
                    icon = icon,
                    contentDescription = activity.getString(if (isPro) R.string.pro_active_cd else R.string.pro_upgrade_cd),
                    onClick = SettingsAction(activity, 18),
                )
                // The restore row is offered only to non-Pro users with cloud sync.
                if (!isPro && activity.cloudSyncAvailable) {
                    val isRestoring = activity.isProRestoreStarted
                    activity.addSettingRow(
                        parent = layout,
                        title = activity.getString(R.string.pro_restore),
                        subtitle = activity.getString(if (isRestoring) R.string.pro_restore_in_progress else R.string.pro_restore_idle_subtitle),
                        icon = if (isRestoring) {
                            activity.createProgressBar(settings)
                        } else {
                            activity.createDefaultIcon(R.drawable.ic_settings_refresh_24, settings.iconTint)
                        },
                        contentDescription = activity.getString(R.string.pro_restore),
                        onClick = if (isRestoring) null else SettingsAction(activity, 19),
                    )
                }
            }

            else -> {
                // Reached for every kind other than 0, 1 and 2.
                activity.addSettingRow(
                    parent = layout,
                    title = activity.getString(R.string.orders_my_orders),
                    icon = activity.createDefaultIcon(R.drawable.ic_settings_shopping_bag_24, settings.iconTint),
                    contentDescription = activity.getString(R.string.orders_my_orders),
                    onClick = SettingsAction(activity, 11),
                )
            }
        }
    }
}
