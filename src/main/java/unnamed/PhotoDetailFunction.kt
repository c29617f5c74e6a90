/*
 * Adds a photo's header and editable fields to a detail form passed in as the argument. A row of
 * chips shows where the photo comes from, its cloud sync state and the quality of the large image.
 * Rows for shooting date and location follow, then a notes input. Labels and clear buttons are
 * created first and held in ObjectRefs, so the row handlers and the bind calls all reach the same
 * views. The notes input goes into the captured notes ref, and the ref cast as a photo ref is
 * shared by the date and location handlers.
 */
package unnamed

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.selrotec.NativePhotoDetailActivity
import com.selrotec.data.model.FilmRoll
import com.selrotec.data.model.Photo
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.internal.Ref

/** Several lambda bodies in one class; [branch] selects the one that runs. */
class PhotoDetailFunction(@JvmField val activity: Any?, @JvmField val photo: Any?, @JvmField val roll: Any?, @JvmField val notesRef: Any?, @JvmField val addressRef: Any?, @JvmField val dateFormat: Any?, @JvmField val branch: Byte) : Function1<Any?, Any?> {
    /**
     * Branch 0 (a background load) has no caller; any other branch builds the chip row and the
     * date, location and notes fields into the form.
     */
    override fun invoke(p1: Any?): Any? {
        return when (branch.toInt()) {
            // No caller builds this branch; its captured types (ActionViewModel, ActionController) are not in the sources.
            0 -> throw UnsupportedOperationException("PhotoDetailFunction branch 0 is not built by any caller")
            else -> {
                val activity = this.activity as NativePhotoDetailActivity
                val photo = this.photo as Photo
                val roll = this.roll as FilmRoll
                val sb = this.notesRef as Ref.ObjectRef<Any?>
                val shootingTime = this.addressRef as Ref.ObjectRef<Any?>
                val shootingDateFormat = this.dateFormat as SimpleDateFormat
                val form = p1 as DetailFormUtils
                // The sync flag is read once while the form is built, and the chips are plain
                // TextViews, so a later change to the flag does not relabel them.
                val cloudSyncEnabled = activity.viewModel().rollSyncer.syncEnabled.value
                // Where the photo comes from
                val base: String = when {
                    // The order of these checks decides the label: an id starting "return-" wins
                    // even if the asset identifier also starts with "baidu:" or "webdav:".
                    photo.id.startsWith("return-") -> "冲扫返图"
                    photo.assetIdentifier?.startsWith("baidu:") == true -> "百度云"
                    photo.assetIdentifier?.startsWith("webdav:") == true -> "WebDAV"
                    photo.cloudStatus == "cloud_only" -> if (!cloudSyncEnabled) "照片" else "云端"
                    // A photo with a blank cloud key gets the local label; one with a cloud key
                    // falls to the last case, which matches the cloud_only result.
                    photo.cloudKey.isNullOrBlank() -> {
                        if (photo.url.length > 0) photo.url.startsWith("content://")
                        "本地"
                    }
                    else -> if (!cloudSyncEnabled) "照片" else "云端"
                }
                // Any entry for this photo id in loadedOriginals skips every check below and gives
                // the original-quality label.
                val loadedOriginals = activity.loadedOriginals
                val previewIds: Set<String> = emptySet()
                val checkBlankImageUrl = photo.url
                // Quality of the large image being shown
                val detailedLabel = if (loadedOriginals[photo.id] == null) {
                        val trimmedUrl: String = checkBlankImageUrl.trim()
                        val checkFilePath = if (trimmedUrl.startsWith("file://")) trimmedUrl.removePrefix("file://") else trimmedUrl
                        val ossKey: ImageQuality = PhotoQuality.qualityOf(photo, trimmedUrl)
                        when {
                            // A blank URL also enters this branch, so it reaches the asset-prefix
                            // checks. For example, a webdav asset with an empty URL gets the
                            // preview label, while any other non-ORIGINAL quality gives preview at
                            // once.
                            ossKey == ImageQuality.ORIGINAL || trimmedUrl.isBlank() -> {
                                when {
                                    checkFilePath.contains("/ImportedPhotos/") -> "大图：原图画质"
                                    trimmedUrl.startsWith("content://") -> {
                                        (if (!previewIds.contains(photo.id)) "大图：原图画质" else "大图：预览画质")
                                    }
                                    else -> {
                                        val id = photo.assetIdentifier ?: ""
                                        when {
                                            id.startsWith("baidu:") -> {
                                                // The untrimmed URL is used here. Example:
                                                // "a_original.jpg" gives original, a non-empty
                                                // "a.jpg" without "_high.jpg" gives original,
                                                // "a_high.jpg" gives preview, and an empty URL gives
                                                // preview.
                                                val ossUrl = photo.url
                                                (if (ossUrl.contains("_original.jpg") || (!ossUrl.contains("_high.jpg") || ossUrl.contains("_original.jpg")) && ossUrl.length != 0) "大图：原图画质" else "大图：预览画质")
                                            }
                                            id.startsWith("webdav:") && photo.url.length == 0 -> "大图：预览画质"
                                            id.startsWith("halfsplit:") -> {
                                                // The file name is lowercased, so "_THUMB." also
                                                // counts as a thumbnail and gives the preview label.
                                                var fileName: String = if (trimmedUrl.length == 0) "" else PhotoQuality.fileNameOf(trimmedUrl)
                                                fileName = fileName.lowercase(Locale.ROOT)
                                                (if (trimmedUrl.length != 0 && !fileName.contains("_thumb.")) "大图：原图画质" else "大图：预览画质")
                                            }
                                            else -> {
                                                // isPreviewOnly is checked first. Failing that, an
                                                // http(s) URL or an absolute path gives original,
                                                // and anything else gives preview.
                                                val ossUrl = PhotoQuality.isPreviewOnly(photo, previewIds)
                                                when {
                                                    ossUrl -> "大图：预览画质"
                                                    trimmedUrl.startsWith("http://") ||
                                                    trimmedUrl.startsWith("https://") ||
                                                    trimmedUrl.length > 0 &&
                                                    trimmedUrl.startsWith("/") -> "大图：原图画质"
                                                    else -> "大图：预览画质"
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            else -> "大图：预览画质"
                        }
                    } else {
                    "大图：原图画质"
                }
                // Chips appear in order: source, sync state (when not null), then image quality.
                val chipLabels = ArrayList<String>()
                chipLabels.add(base)
                // Cloud sync state of the photo, or null when nothing needs to be shown
                val syncLabel: String? = when {
                    !roll.cloudSyncEnabled -> "未开启云同步"
                    photo.id.startsWith("return-") -> null
                    // For a downloaded photo, content and http(s) URLs count as ready and show no
                    // sync chip. A blank URL shows the not-ready label.
                    photo.cloudStatus == "downloaded" -> {
                        var url: String = photo.url.trim()
                        when {
                            url.isBlank() -> "云端有原图，本机未就绪"
                            url.startsWith("content://") || url.startsWith("http://") || url.startsWith("https://") -> null
                            else -> {
                                val rawPath = if (url.startsWith("file://")) url.removePrefix("file://") else url
                                when {
                                    // Paths under ImportedThumbnails or oss_images count as not
                                    // ready without checking the disk.
                                    rawPath.contains("/ImportedThumbnails/") || rawPath.contains("/oss_images/") -> "云端有原图，本机未就绪"
                                    else -> {
                                            val filePath: String = rawPath
                                            val f: File = File(filePath)
                                            when {
                                                // The file must exist and be non-empty: a
                                                // zero-length file still shows the not-ready label.
                                                f.exists() && f.length() > 0 -> null
                                                else -> "云端有原图，本机未就绪"
                                            }
                                    }
                                }
                            }
                        }
                    }
                    photo.cloudStatus == "downloaded" -> "原图已同步到应用"
                    // A status that cloudStatusLabel maps to a label uses that label; otherwise
                    // the photo is shown as not synced.
                    CloudPhotoSync.cloudStatusLabel(photo.cloudStatus) != null -> CloudPhotoSync.cloudStatusLabel(photo.cloudStatus)
                    else -> "未同步"
                }
                if (syncLabel != null) {
                    chipLabels.add(syncLabel)
                }
                chipLabels.add(detailedLabel)
                // distinct drops repeated labels and keeps the first position, so two equal labels
                // yield one chip.
                val chips: List<String> = chipLabels.distinct()
                val scrollView = HorizontalScrollView(activity)
                scrollView.isHorizontalScrollBarEnabled = false
                // 2 is View.OVER_SCROLL_NEVER, so the chip row shows no overscroll glow.
                scrollView.overScrollMode = 2
                val row = LinearLayout(activity)
                // 0 is LinearLayout.HORIZONTAL, laying the chips side by side.
                row.orientation = 0
                row.setPadding(0, 0, 0, activity.dp(12))
                chips.forEachIndexed { index, text ->
                    if (index > 0) {
                        // An 8dp spacer goes before every chip but the first, so three chips get
                        // two gaps.
                        row.addView(View(activity), LinearLayout.LayoutParams(activity.dp(8), 1))
                    }
                    val chip = TextView(activity)
                    TextTypefaceHelper.setRegularText(activity.textStyler, chip, text)
                    chip.setTextColor(Color.argb(230, 255, 255, 255))
                    chip.textSize = 13.0f
                    chip.maxLines = 1
                    chip.ellipsize = TextUtils.TruncateAt.END
                    chip.setPadding(activity.dp(10), activity.dp(5), activity.dp(10), activity.dp(5))
                    chip.background = NativePhotoDetailActivity.roundedBackground(Color.argb(31, 255, 255, 255), activity.dp(12))
                    row.addView(chip)
                }
                // -2 is WRAP_CONTENT for both sides, so the row can grow wider than the screen and
                // scroll.
                scrollView.addView(row, ViewGroup.LayoutParams(-2, -2))
                form.root.addView(scrollView)
                val sbRef = sb
                val stRef = shootingTime
                val fmt = shootingDateFormat
                val sbRef2 = Ref.ObjectRef<Any?>()
                val stRef2 = Ref.ObjectRef<Any?>()
                // The value label and clear button are created before the row and stored in fresh
                // refs, so both date handlers are built with refs that already hold them.
                sbRef2.element = SheetBuilder.createValueLabel(form, 15)
                // Both ShootingDateUpdater handlers share the same refs and differ only in branch.
                stRef2.element = SheetBuilder.createClearButton(form, ShootingDateUpdater(stRef as Ref.ObjectRef<Photo>, activity, sbRef2 as Ref.ObjectRef<TextView>, stRef2 as Ref.ObjectRef<View>, fmt, 0.toByte()))
                // addRow returns a container, and the clear button is appended after the value
                // label in it.
                form.addRow("拍摄时间", sbRef2.element as TextView, ShootingDateUpdater(stRef as Ref.ObjectRef<Photo>, activity, sbRef2 as Ref.ObjectRef<TextView>, stRef2 as Ref.ObjectRef<View>, fmt, 1.toByte())).addView(stRef2.element as TextView)
                val addrRef3 = Ref.ObjectRef<Any?>()
                val addrRef4 = Ref.ObjectRef<Any?>()
                addrRef3.element = SheetBuilder.createValueLabel(form, 15)
                addrRef4.element = SheetBuilder.createClearButton(form, PhotoDetailAction3(stRef, activity, addrRef3, addrRef4))
                form.addRow("拍摄地点", addrRef3.element as TextView, PhotoDetailAction3(activity, stRef, addrRef3, addrRef4)).addView(addrRef4.element as TextView)
                // The bind calls run after both rows are in the form and receive the same refs
                // that the row handlers hold.
                NativePhotoDetailActivity.bindShootingDate(stRef, sbRef2, activity, stRef2, fmt)
                NativePhotoDetailActivity.bindShootingLocation(activity, stRef, addrRef3, addrRef4)
                form.root.addView(form.createText("备注", 16.0f, TextWeight.Regular, ThemeColors.defaults.textColor, 0.0f))
                val notesInput = form.addTextInput()
                // Notes fall back from the photo's notes to the roll's notes, then to an empty
                // string.
                val initialNotes: String = photo.shootingNotes ?: roll.notes ?: ""
                notesInput.text = initialNotes
                // The input is stored in the captured notes ref, so any code holding that ref
                // reaches the field after the form is built.
                sbRef.element = notesInput
                Unit
            }
        }
    }
}
