/*
 * Feeds a RecyclerView with file rows for one of two browser screens, chosen by the constructor
 * used: a Baidu-backed browser or a WebDAV browser. onCreateViewHolder builds each row's views in
 * code with every optional part hidden, and onBindViewHolder fills a row from the items list, the
 * selectedKeys set and the enabled flag, which the host assigns directly. Folder rows show a
 * folder icon and chevron; file rows show a thumbnail, a size line and a selection mark. Baidu
 * thumbnails load by URL through Coil; WebDAV thumbnails come from the activity's bitmap cache,
 * with a fetch started on a miss.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import androidx.activity.ComponentActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;
import coil.util.CoilUtils;

import com.selrotec.NativeBaiduBrowserActivity;
import com.selrotec.NativeWebDAVBrowserActivity;
import com.selrotec.R;
import com.selrotec.data.model.WebDAVItem;
import com.selrotec.data.remote.baidu.BaiduFile;
import com.selrotec.data.remote.baidu.BaiduFileMeta;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

public final class FileListAdapter extends RecyclerView.Adapter {

    // 0 = Baidu browser, 1 = WebDAV browser
    public final byte browserType;
    /**
     * The activity given to the constructor; onCreateViewHolder casts it back to the subclass that
     * matches browserType, so the two fields must stay paired.
     */
    public final ComponentActivity host;

    /**
     * Holds BaiduDisplayItem elements for browserType 0 and WebDAVItem elements for type 1, as the
     * casts in onBindViewHolder require. Assigning a new list does not refresh rows; nothing here
     * calls a notify method.
     */
    public List items = CollectionsKt.emptyList();
    /**
     * Holds file fs_id values for the Baidu browser and whole WebDAVItem objects for the WebDAV
     * browser, so WebDAV membership follows that class's equality.
     */
    public Set selectedKeys = SetsKt.emptySet();
    /**
     * Read at bind time only: it dims rows and is handed to each click listener, so a change shows
     * only after rows are rebound.
     */
    public boolean enabled = true;

    /**
     * Every constructor sets both final fields, so the type cannot change after creation.
     */
    public FileListAdapter(NativeBaiduBrowserActivity nativeBaiduBrowserActivity) {
        this.browserType = (byte) 0;
        this.host = nativeBaiduBrowserActivity;
    }

    public FileListAdapter(NativeWebDAVBrowserActivity nativeWebDAVBrowserActivity) {
        this.browserType = (byte) 1;
        this.host = nativeWebDAVBrowserActivity;
    }

    /**
     * Both browser types count the same list, so the switch gives the same answer either way.
     */
    @Override
    public final int getItemCount() {
        switch (browserType) {
            case 0:
                return items.size();
            default:
                return items.size();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // A holder or item of the wrong kind for browserType fails with a ClassCastException at
        // the casts below.
        switch (this.browserType) {
            case 0:
                BaiduItemHolder holder = (BaiduItemHolder) viewHolder;
                // Throws a NullPointerException if the holder is null, before any view is touched.
                holder.getClass();
                BaiduDisplayItem item = (BaiduDisplayItem) this.items.get(i);
                // Selection is looked up by the file's fs_id rather than by the display item.
                boolean contains = this.selectedKeys.contains(item.file.getFs_id());
                boolean itemsEnabled = this.enabled;
                int size = this.items.size();

                NativeBaiduBrowserActivity nativeBaiduBrowserActivity = holder.activity;
                ItemViews itemViews = holder.views;
                View rootLayout = itemViews.row;
                ImageView unselectedIcon = itemViews.unselectedIcon;
                ImageView selectedIcon = itemViews.selectedIcon;
                ImageView folderArrow = itemViews.chevron;
                ImageView folderIcon = itemViews.folderIcon;
                TextView subtitleText = itemViews.subtitle;
                View iconContainer = itemViews.iconContainer;
                ImageView thumbnailView = itemViews.thumbnail;
                TextView titleText = itemViews.title;
                // rounded corners depend on the row's position within the list
                Drawable drawable = size <= 1 ? itemViews.singleBackground : i == 0 ? itemViews.firstBackground : i == size + (-1) ? itemViews.lastBackground : itemViews.middleBackground;
                // For five rows: row 0 takes the first background, rows 1 to 3 the middle one, row
                // 4 the last; with zero or one row the single background is used.
                View divider = itemViews.divider;
                rootLayout.setBackground(drawable);
                // Visibility 0 is VISIBLE and 8 is GONE, so the divider appears only between rows
                // and never above the first.
                divider.setVisibility(i > 0 ? 0 : 8);

                rootLayout.setEnabled(itemsEnabled);
                // Disabled rows are both non-clickable and drawn at 55% opacity.
                rootLayout.setAlpha(itemsEnabled ? 1.0f : 0.55f);

                BaiduFile file = item.file;
                titleText.setText(file.getServer_filename());

                // Both branches set every toggled view explicitly because a recycled holder still
                // carries the visibility left by its previous row.
                if (file.isDirectory()) {
                    iconContainer.setBackground(null);
                    thumbnailView.setVisibility(8);
                    folderIcon.setVisibility(0);
                    subtitleText.setVisibility(8);
                    folderArrow.setVisibility(0);
                    selectedIcon.setVisibility(8);
                    unselectedIcon.setVisibility(8);
                } else {
                    // Restores the icon background that a folder row on this recycled view may
                    // have cleared.
                    iconContainer.setBackground(itemViews.iconBackground);
                    thumbnailView.setVisibility(0);
                    folderIcon.setVisibility(8);
                    subtitleText.setVisibility(0);
                    // Formats with the activity's context, so the units follow the device locale.
                    subtitleText.setText(Formatter.formatFileSize(nativeBaiduBrowserActivity, file.getSize()));
                    folderArrow.setVisibility(8);
                    // Exactly one of the two marks is visible for a file; folders show neither.
                    selectedIcon.setVisibility(contains ? 0 : 8);
                    unselectedIcon.setVisibility(contains ? 8 : 0);

                    // prefer the meta thumbnails, largest first, then the file's own
                    BaiduFileMeta meta = item.meta;
                    Map<String, String> thumbs = meta != null ? meta.getThumbs() : null;
                    Map<String, String> thumbs2 = file.getThumbs();
                    String trim = null;
                    String url = thumbs != null ? thumbs.get("url3") : null;
                    if (url == null && thumbs != null) {
                        url = thumbs.get("url2");
                    }
                    if (url == null && thumbs != null) {
                        url = thumbs.get("url1");
                    }
                    if (url == null && thumbs2 != null) {
                        url = thumbs2.get("url3");
                    }
                    if (url == null && thumbs2 != null) {
                        url = thumbs2.get("url2");
                    }
                    if (url == null && thumbs2 != null) {
                        url = thumbs2.get("url1");
                    }

                    if (url != null) {
                        // Trimming means a URL of only spaces is treated like no URL at all in the
                        // check below.
                        trim = StringsKt.trim(url).toString();
                    }

                    if (trim == null || StringsKt.isBlank(trim)) {
                        // Clears any image left on a recycled view when this file has no
                        // thumbnail, and cancels any load still pending on this view.
                        thumbnailView.setImageDrawable(null);
                        CoilUtils.dispose(thumbnailView);
                    } else {
                        ImageLoader loader = Coil.imageLoader(thumbnailView.getContext());
                        // The request loads into this view with a crossfade, asks for a software
                        // bitmap, and shows the ic_image_24 drawable if loading fails; enqueue
                        // returns at once and the image arrives later.
                        ImageRequest.Builder builder = new ImageRequest.Builder(thumbnailView.getContext()).data(trim).target(thumbnailView).crossfade(true).allowHardware(false).error(R.drawable.ic_image_24);
                        loader.enqueue(builder.build());
                    }
                }
                // Accessibility labels: files get a preview label on the icon, folders an
                // open-folder label on the row.
                iconContainer.setContentDescription(file.isDirectory() ? null : StringHelpers.concat("预览 ", file.getServer_filename()));
                rootLayout.setContentDescription(file.isDirectory() ? StringHelpers.concat("打开文件夹 ", file.getServer_filename()) : file.getServer_filename());
                // Folders get no icon listener, so the row listener handles them; each listener
                // receives the enabled flag as it was at this bind.
                iconContainer.setOnClickListener(file.isDirectory() ? null : new ActionClickListener(itemsEnabled, nativeBaiduBrowserActivity, item, (byte) 0));
                rootLayout.setOnClickListener(new ActionClickListener(itemsEnabled, item, nativeBaiduBrowserActivity));
                return;
            default:
                WebDavItemHolder holder2 = (WebDavItemHolder) viewHolder;
                holder2.getClass();
                WebDAVItem fileItem = (WebDAVItem) this.items.get(i);
                // Compares the item object itself against the set, unlike the Baidu branch which
                // compares ids.
                boolean contains2 = this.selectedKeys.contains(fileItem);
                boolean itemsEnabled2 = this.enabled;
                int size2 = this.items.size();
                // Throws a NullPointerException for a null list element before any view is
                // changed.
                fileItem.getClass();
                NativeWebDAVBrowserActivity nativeWebDAVBrowserActivity = holder2.activity;
                ItemViews views = holder2.views;
                View rootLayout2 = views.row;
                ImageView unchecked = views.unselectedIcon;
                ImageView checked = views.selectedIcon;
                ImageView dirArrow = views.chevron;
                ImageView dirIcon = views.folderIcon;
                TextView sizeText = views.subtitle;
                ImageView img = views.thumbnail;
                View iconLayout = views.iconContainer;
                TextView filename = views.title;
                // Same position rule as the Baidu branch: single, first, last or middle
                // background.
                Drawable bg = size2 <= 1 ? views.singleBackground : i == 0 ? views.firstBackground : i == size2 + (-1) ? views.lastBackground : views.middleBackground;
                View divider2 = views.divider;
                rootLayout2.setBackground(bg);
                divider2.setVisibility(i > 0 ? 0 : 8);

                rootLayout2.setEnabled(itemsEnabled2);
                rootLayout2.setAlpha(itemsEnabled2 ? 1.0f : 0.55f);

                String nonEmpty = fileItem.getName();
                if (nonEmpty.length() == 0) {
                    // Falls back to the path text after the last slash, or the whole path if it
                    // has none: "/docs/a.txt" gives "a.txt", while "/docs/" gives an empty title.
                    nonEmpty = StringsKt.substringAfterLast(fileItem.getPath(), '/', fileItem.getPath());
                }
                filename.setText(nonEmpty);

                if (fileItem.isDirectory()) {
                    iconLayout.setBackground(null);
                    img.setVisibility(8);
                    dirIcon.setVisibility(0);
                    sizeText.setVisibility(8);
                    dirArrow.setVisibility(0);
                    checked.setVisibility(8);
                    unchecked.setVisibility(8);
                } else {
                    iconLayout.setBackground(views.iconBackground);
                    dirIcon.setVisibility(8);
                    img.setVisibility(0);
                    sizeText.setVisibility(0);

                    // A missing size or one of zero or less leaves the size line visible but
                    // empty; 2048 would be formatted through formatFileSize.
                    Number fileSize = fileItem.getSize();
                    String str = null;
                    if (fileSize != null) {
                        long l = fileSize.longValue();
                        String li = l > 0 ? Formatter.formatFileSize(nativeWebDAVBrowserActivity, l) : null;
                        if (li != null) {
                            str = li;
                        }
                    }
                    sizeText.setText(str == null ? "" : str);

                    dirArrow.setVisibility(8);
                    checked.setVisibility(contains2 ? 0 : 8);
                    unchecked.setVisibility(contains2 ? 8 : 0);

                    // The cache is keyed by path; a bitmap found there but already recycled is
                    // treated as a miss so it is never drawn.
                    Bitmap bitmap = (Bitmap) nativeWebDAVBrowserActivity.getThumbnailCache().get(fileItem.getPath());
                    Bitmap verifyBitmap = null;
                    if (bitmap != null) {
                        if (!bitmap.isRecycled()) {
                            verifyBitmap = bitmap;
                        }
                        bitmap = verifyBitmap;
                    }
                    if (bitmap != null) {
                        img.setImageBitmap(bitmap);
                    } else {
                        // Shows the placeholder until a cached bitmap exists and the row is bound
                        // again.
                        img.setImageResource(R.drawable.ic_image_24);

                        WebDavBrowserViewModel browseViewModel = nativeWebDAVBrowserActivity.getBrowseViewModel();
                        browseViewModel.getClass();

                        // request a thumbnail only once per path
                        if (!fileItem.isDirectory() && WebDavPaths.isThumbnailable(fileItem.getName())) {
                            // The launch is skipped when the view model's UI state already has an
                            // entry for this path, whatever that entry holds.
                            if (!((WebDAVUiState) browseViewModel.uiState.getValue()).thumbnailDataByPath.containsKey(fileItem.getPath())) {
                                // Starts the fetch in the view model's scope, so it is not tied to
                                // this row's lifetime.
                                CoroutineBuilders.launch(SelrotecHelpers.getViewModelScope(browseViewModel), null, null, new ThumbnailFetchCoroutine(browseViewModel, fileItem, null), 3);
                            }
                        }
                    }
                }
                TextView itemTitle = views.title;
                // Labels reuse the title's text, so they carry the fallback name chosen above.
                views.iconContainer.setContentDescription(fileItem.isDirectory() ? null : "预览 " + ((Object) itemTitle.getText()));
                rootLayout2.setContentDescription(fileItem.isDirectory() ? "打开文件夹 " + ((Object) itemTitle.getText()) : itemTitle.getText());
                // As in the Baidu branch, each listener receives the enabled flag at bind time and
                // folders get no icon listener.
                views.iconContainer.setOnClickListener(fileItem.isDirectory() ? null : new WebDavItemClickListener(itemsEnabled2, nativeWebDAVBrowserActivity, fileItem));
                rootLayout2.setOnClickListener(new WebDavItemClickListener(itemsEnabled2, fileItem, nativeWebDAVBrowserActivity));
                return;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored: every row of a browser type gets the same layout, and binding
        // decides which parts show.
        byte type = this.browserType;
        ComponentActivity activityHost = this.host;
        switch (type) {
            case 0:
                // Throws a NullPointerException if the parent is null.
                parent.getClass();
                NativeBaiduBrowserActivity activity = (NativeBaiduBrowserActivity) activityHost;
                ThemeColors colors = ThemeUtils.resolveColors(activity);

                // Orientation 1 is vertical; -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the
                // row spans the list width and wraps its height.
                LinearLayout column = new LinearLayout(activity);
                column.setOrientation(1);
                column.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));

                // The divider starts GONE; binding shows it on every row after the first.
                View divider = new View(activity);
                divider.setBackgroundColor(colors.dividerColor);
                divider.setLayoutParams(new LinearLayout.LayoutParams(-1, activity.dp(2)));
                divider.setVisibility(8);

                // Orientation 0 is horizontal and gravity 16 centers children vertically.
                LinearLayout innerRow = new LinearLayout(activity);
                innerRow.setOrientation(0);
                innerRow.setGravity(16);
                innerRow.setMinimumHeight(activity.dp(60));
                innerRow.setPadding(activity.dp(16), activity.dp(8), activity.dp(16), activity.dp(8));

                // This one drawable is set on the icon container and also stored in ItemViews, so
                // binding a file row can restore it after a folder row cleared it.
                GradientDrawable drawable = activity.roundedBackground(colors.iconBackgroundColor, 6.0f);

                FrameLayout iconContainer = new FrameLayout(activity);
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(activity.dp(44), activity.dp(44));
                iconParams.rightMargin = activity.dp(12);
                iconContainer.setLayoutParams(iconParams);
                iconContainer.setBackground(drawable);
                iconContainer.setClipToOutline(true);
                // Clipping to the outline keeps a center-cropped thumbnail inside the container's
                // shape.
                iconContainer.setOutlineProvider(new CircleOutlineProvider(activity, (byte) 1));

                ImageView thumbnailImage = new ImageView(activity);
                thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                thumbnailImage.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));

                ImageView folderIconView = new ImageView(activity);
                folderIconView.setImageResource(R.drawable.ms_folder_24);
                folderIconView.setImageTintList(ColorStateList.valueOf(colors.accentColor));
                // Gravity 17 centers the 24-unit folder icon inside the 44-unit container.
                folderIconView.setLayoutParams(new FrameLayout.LayoutParams(activity.dp(24), activity.dp(24), 17));

                iconContainer.addView(thumbnailImage);
                // Added after the thumbnail, the folder icon is drawn above it; binding keeps only
                // one of the two visible.
                iconContainer.addView(folderIconView);

                LinearLayout textColumn = new LinearLayout(activity);
                textColumn.setOrientation(1);
                // Zero width with weight 1 makes the text column take whatever width the icon and
                // trailing marks leave.
                textColumn.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));

                FontWeight2 regular = FontWeight2.Regular;

                TextView titleText = activity.createLabel(14.0f, colors.titleColor, regular, "");
                // Long names wrap to two lines and then end in an ellipsis.
                titleText.setMaxLines(2);
                titleText.setEllipsize(TextUtils.TruncateAt.END);

                TextView subtitleText = activity.createLabel(12.0f, colors.subtitleColor, regular, "");
                subtitleText.setPadding(0, activity.dp(2), 0, 0);
                subtitleText.setVisibility(8);

                textColumn.addView(titleText);
                textColumn.addView(subtitleText);

                ImageView folderArrow = activity.createIcon(R.drawable.ms_chevron_forward_20, colors.subtitleColor, 20);
                folderArrow.setVisibility(8);

                ImageView selectedIcon = activity.createIcon(R.drawable.ic_check_circle_24, colors.accentColor, 24);
                selectedIcon.setVisibility(8);

                ImageView unselectedIcon = activity.createIcon(R.drawable.ms_radio_button_unchecked_24, colors.subtitleColor, 24);
                unselectedIcon.setVisibility(8);

                // Child order fixes the layout: icon, text, chevron, then the two selection marks
                // at the trailing edge.
                innerRow.addView(iconContainer);
                innerRow.addView(textColumn);
                innerRow.addView(folderArrow);
                innerRow.addView(selectedIcon);
                innerRow.addView(unselectedIcon);

                column.addView(divider);
                column.addView(innerRow);

                // Converts 28 into pixels by the display density: at density 2.0 this is 56px, and
                // 999 becomes 1998px, large enough to round a row fully.
                float density = 28.0f * activity.getResources().getDisplayMetrics().density;
                float pillRadius = 999.0f * activity.getResources().getDisplayMetrics().density;
                // Of the eight radii, topRadii sets only the first four and bottomRadii only the
                // last four; noRadii is all zeros.
                float[] topRadii = {density, density, density, density, 0.0f, 0.0f, 0.0f, 0.0f};
                float[] bottomRadii = {0.0f, 0.0f, 0.0f, 0.0f, density, density, density, density};
                float[] noRadii = new float[8];
                float[] fullRadii = {pillRadius, pillRadius, pillRadius, pillRadius, pillRadius, pillRadius, pillRadius, pillRadius};

                // Four ripple backgrounds differing only in corner radii are built per holder and
                // handed to ItemViews, from which binding picks one by row position.
                RippleDrawable fullRipple = activity.createRippleBackground(fullRadii);
                RippleDrawable topRipple = activity.createRippleBackground(topRadii);
                RippleDrawable botRipple = activity.createRippleBackground(noRadii);
                RippleDrawable middleRipple = activity.createRippleBackground(bottomRadii);

                return new BaiduItemHolder(activity, new ItemViews(column, divider, innerRow, fullRipple, topRipple, botRipple, middleRipple, iconContainer, drawable, thumbnailImage, folderIconView, titleText, subtitleText, folderArrow, selectedIcon, unselectedIcon));
            default:
                parent.getClass();
                // Mirrors the Baidu branch using the WebDAV activity's helpers, so the two row
                // layouts match.
                NativeWebDAVBrowserActivity activity2 = (NativeWebDAVBrowserActivity) activityHost;
                ThemeColors colors2 = ThemeUtils.resolveColors(activity2);

                LinearLayout column2 = new LinearLayout(activity2);
                column2.setOrientation(1);
                column2.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));

                View divider2 = new View(activity2);
                divider2.setBackgroundColor(colors2.dividerColor);
                divider2.setLayoutParams(new LinearLayout.LayoutParams(-1, activity2.dpToPx(2)));
                divider2.setVisibility(8);

                LinearLayout innerRow2 = new LinearLayout(activity2);
                innerRow2.setOrientation(0);
                innerRow2.setGravity(16);
                innerRow2.setMinimumHeight(activity2.dpToPx(60));
                innerRow2.setPadding(activity2.dpToPx(16), activity2.dpToPx(8), activity2.dpToPx(16), activity2.dpToPx(8));

                GradientDrawable drawable2 = activity2.createRoundedBackground(colors2.iconBackgroundColor, 6.0f);

                FrameLayout iconContainer2 = new FrameLayout(activity2);
                LinearLayout.LayoutParams iconParams2 = new LinearLayout.LayoutParams(activity2.dpToPx(44), activity2.dpToPx(44));
                iconParams2.rightMargin = activity2.dpToPx(12);
                iconContainer2.setLayoutParams(iconParams2);
                iconContainer2.setBackground(drawable2);
                iconContainer2.setClipToOutline(true);
                iconContainer2.setOutlineProvider(new CircleOutlineProvider(activity2, (byte) 9));

                ImageView thumbnailImage2 = new ImageView(activity2);
                thumbnailImage2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                thumbnailImage2.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));

                ImageView folderIconView2 = new ImageView(activity2);
                folderIconView2.setImageResource(R.drawable.ms_folder_24);
                folderIconView2.setImageTintList(ColorStateList.valueOf(colors2.accentColor));
                folderIconView2.setLayoutParams(new FrameLayout.LayoutParams(activity2.dpToPx(24), activity2.dpToPx(24), 17));

                iconContainer2.addView(thumbnailImage2);
                iconContainer2.addView(folderIconView2);

                LinearLayout textColumn2 = new LinearLayout(activity2);
                textColumn2.setOrientation(1);
                textColumn2.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));

                FontWeight2 regular2 = FontWeight2.Regular;

                TextView titleText2 = activity2.createTextView(14.0f, colors2.titleColor, regular2, "");
                titleText2.setMaxLines(2);
                titleText2.setEllipsize(TextUtils.TruncateAt.END);

                TextView subtitleText2 = activity2.createTextView(12.0f, colors2.subtitleColor, regular2, "");
                subtitleText2.setPadding(0, activity2.dpToPx(2), 0, 0);
                subtitleText2.setVisibility(8);

                textColumn2.addView(titleText2);
                textColumn2.addView(subtitleText2);

                ImageView folderArrow2 = activity2.createIcon(R.drawable.ms_chevron_forward_20, colors2.subtitleColor, 20);
                folderArrow2.setVisibility(8);

                ImageView selectedIcon2 = activity2.createIcon(R.drawable.ic_check_circle_24, colors2.accentColor, 24);
                selectedIcon2.setVisibility(8);

                ImageView unselectedIcon2 = activity2.createIcon(R.drawable.ms_radio_button_unchecked_24, colors2.subtitleColor, 24);
                unselectedIcon2.setVisibility(8);

                innerRow2.addView(iconContainer2);
                innerRow2.addView(textColumn2);
                innerRow2.addView(folderArrow2);
                innerRow2.addView(selectedIcon2);
                innerRow2.addView(unselectedIcon2);

                column2.addView(divider2);
                column2.addView(innerRow2);

                float density2 = 28.0f * activity2.getResources().getDisplayMetrics().density;
                float pillRadius2 = 999.0f * activity2.getResources().getDisplayMetrics().density;
                float[] topRadii2 = {density2, density2, density2, density2, 0.0f, 0.0f, 0.0f, 0.0f};
                float[] bottomRadii2 = {0.0f, 0.0f, 0.0f, 0.0f, density2, density2, density2, density2};
                float[] noRadii2 = new float[8];
                float[] fullRadii2 = {pillRadius2, pillRadius2, pillRadius2, pillRadius2, pillRadius2, pillRadius2, pillRadius2, pillRadius2};

                RippleDrawable fullRipple2 = activity2.createRippleBackground(fullRadii2);
                RippleDrawable topRipple2 = activity2.createRippleBackground(topRadii2);
                RippleDrawable botRipple2 = activity2.createRippleBackground(noRadii2);
                RippleDrawable middleRipple2 = activity2.createRippleBackground(bottomRadii2);

                return new WebDavItemHolder(activity2, new ItemViews(column2, divider2, innerRow2, fullRipple2, topRipple2, botRipple2, middleRipple2, iconContainer2, drawable2, thumbnailImage2, folderIconView2, titleText2, subtitleText2, folderArrow2, selectedIcon2, unselectedIcon2));
        }
    }
}
