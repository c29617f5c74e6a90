/*
 * Packs many NativeDevelopmentOrderActivity actions into one Function0 class, with the kind byte
 * fixed at construction choosing the branch. Some kinds change the screen and return Unit, such as
 * dismissing dialogs, opening pickers, launching the lab list, saving a QR image or finishing with
 * a result. Kinds 4, 7, 10, 13, 16 and 17 instead return a value read from the launch intent, the
 * preferences store or a new helper. All branches read and write the activity's own fields, among
 * them sizeDialog, unusedComposeView, resultOverlay, selectedIndex and previousLabId. Kind 2 adds
 * a full-window ComposeView and kind 18 removes it, so the two must stay paired through
 * unusedComposeView.
 */
package unnamed;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.compose.ui.platform.ComposeView;
import androidx.compose.ui.platform.ViewCompositionStrategy;

import com.selrotec.NativeDevelopmentOrderActivity;
import com.selrotec.NativeLabListActivity;
import com.selrotec.data.local.entity.FilmRollEntity;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;

// Function0 actions of NativeDevelopmentOrderActivity; kind selects the action.
public final class DevOrderAction implements Function0 {
    public final byte kind;
    public final NativeDevelopmentOrderActivity activity;

    public DevOrderAction(NativeDevelopmentOrderActivity activity, byte b) {
        this.kind = b;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Each invocation runs only the branch for the stored kind; the same instance always
        // repeats the same action.
        switch (kind) {
            case 0: {
                int marker = NativeDevelopmentOrderActivity.companionMarker;
                Dialog dialog = activity.sizeDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Cleared even when no dialog existed, so a later check sees no open size dialog.
                activity.sizeDialog = null;
                return Unit.INSTANCE;
            }
            case 1: {
                int marker = NativeDevelopmentOrderActivity.companionMarker;
                NativeDevelopmentOrderActivity activity = this.activity;
                activity.hideKeyboard();
                FilmRollEntity roll = activity.roll;
                // The async task is started only once a roll has been loaded; without one the call
                // just hides the keyboard.
                if (roll != null) {
                    CoroutineBuilders.async(LifecycleOwnerKt.getLifecycleScope(activity), null, null, new SuspendTaskLambda(activity, roll, null, (byte)20), 3);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                int marker = NativeDevelopmentOrderActivity.companionMarker;
                NativeDevelopmentOrderActivity activity2 = this.activity;
                activity2.hideKeyboard();
                // The guard stops repeated calls from stacking overlays; the view is built only
                // when none is attached and a roll exists.
                if (activity2.unusedComposeView == null) {
                    FilmRollEntity roll = activity2.roll;
                    if (roll == null) {
                        return Unit.INSTANCE;
                    }
                    ComposeView view = new ComposeView(activity2);
                    // The composition is disposed when the view is detached, for example when kind
                    // 18 removes it from the decor view.
                    view.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow.INSTANCE);
                    view.setContent((Function2)ComposableLambdaKt.composableLambdaInstance(2013880134, true, new DevOrderComposeContent(activity2, roll)));
                    View contentView = activity2.getWindow().getDecorView();
                    ((ViewGroup)contentView).addView(view, new ViewGroup.LayoutParams(-1, -1));
                    // Kept so kind 18 can remove this exact view and so the guard above sees it.
                    activity2.unusedComposeView = view;
                }
                return Unit.INSTANCE;
            }
            case 3: {
                int marker = NativeDevelopmentOrderActivity.companionMarker;
                NativeDevelopmentOrderActivity activity = this.activity;
                activity.finish();
                return Unit.INSTANCE;
            }
            case 4: {
                int marker = NativeDevelopmentOrderActivity.companionMarker;
                NativeDevelopmentOrderActivity activity = this.activity;
                return new TextTypefaceHelper(activity);
            }
            case 5: {
                // selectedIndex is reset to -1 before the picker opens; kinds 6 and 14 do the same
                // before their dialogs.
                activity.selectedIndex = -1;
                activity.showScannerPicker();
                return Unit.INSTANCE;
            }
            case 6: {
                activity.selectedIndex = -1;
                activity.showSizeDialog();
                return Unit.INSTANCE;
            }
            case 7: {
                int marker = NativeDevelopmentOrderActivity.companionMarker;
                Intent intent = activity.getIntent();
                String stringExtra = intent.getStringExtra("com.selrotec.extra.DEV_ORDER_ROLL_ID");
                // A missing extra yields an empty string, never null.
                return stringExtra == null ? "" : stringExtra;
            }
            case 8: {
                NativeDevelopmentOrderActivity activity = this.activity;
                FilmRollEntity roll2 = activity.roll;
                String labId = roll2 != null ? roll2.getLabId() : null;
                // The lab id is trimmed; a missing roll or a null lab id both end up as an empty
                // string.
                String lid = labId == null ? null : StringsKt.trim((CharSequence)labId).toString();
                if (lid == null) {
                    lid = "";
                }
                // Stored before the lab list starts, so the value reflects the roll's lab as it
                // was at launch.
                activity.previousLabId = lid;
                activity.startActivity(new Intent(activity, NativeLabListActivity.class).putExtra("com.selrotec.extra.LAB_LIST_ROLL_ID", (String)activity.rollId.getValue()).putExtra("com.selrotec.extra.LAB_LIST_BIND_ONLY", true).putExtra("com.selrotec.extra.LAB_LIST_HIDE_OFFICIAL", true));
                return Unit.INSTANCE;
            }
            case 9: {
                int marker = NativeDevelopmentOrderActivity.companionMarker;
                NativeDevelopmentOrderActivity activity = this.activity;
                Calendar cal = Calendar.getInstance();
                Number scheduledDate = activity.scheduledDate;
                if (scheduledDate != null) {
                    // The picker starts on the scheduled date when one is set, otherwise on the
                    // current time.
                    cal.setTimeInMillis(scheduledDate.longValue());
                }
                long timeInMillis = cal.getTimeInMillis();
                AlertDialogs.Companion.showSelrotecDatePicker(activity, timeInMillis, new ComposeLambdaAction((byte)9, activity));
                return Unit.INSTANCE;
            }
            case 10: {
                int marker = NativeDevelopmentOrderActivity.companionMarker;
                Intent intent2 = activity.getIntent();
                // Unlike kind 7, this returns null when the extra is absent.
                return intent2.getStringExtra("com.selrotec.extra.DEV_ORDER_LAB_ID");
            }
            case 11: {
                int marker = NativeDevelopmentOrderActivity.companionMarker;
                NativeDevelopmentOrderActivity activity = this.activity;
                try {
                    Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), com.selrotec.R.drawable.selrotec_wechat_qrcode);
                    String filename = "selrotec_wechat_qrcode_" + System.currentTimeMillis() + ".jpg";
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_display_name", filename);
                    contentValues.put("mime_type", "image/jpeg");
                    // relative_path is only set on API 29 and above; on older versions the file
                    // goes to the default image location.
                    if (Build.VERSION.SDK_INT >= 29) {
                        contentValues.put("relative_path", "Pictures/Selrotec");
                    }

                    // insert creates the media row; a null Uri skips writing, but the bitmap is
                    // still recycled below.
                    Uri it = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    if (it != null) {
                        OutputStream it2 = activity.getContentResolver().openOutputStream(it);
                        if (it2 != null) {
                            OutputStream s = it2;
                            try {
                                // JPEG at quality 95; on failure closeFinally closes the stream
                                // and the exception is rethrown, much like Kotlin's use.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, s);
                            } catch (Throwable t) {
                                CloseableKt.closeFinally(s, t);
                                throw t;
                            }
                            CloseableKt.closeFinally(s, null);
                        }
                    }
                    // Recycled only after the write has been attempted, because compress reads the
                    // bitmap's pixels.
                    bitmap.recycle();
                    Toast.makeText(activity, "二维码已保存到相册", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
                }
                return Unit.INSTANCE;
            }
            case 12: {
                int marker = NativeDevelopmentOrderActivity.companionMarker;
                NativeDevelopmentOrderActivity activity = this.activity;
                FrameLayout frameLayout = activity.resultOverlay;
                if (frameLayout != null) {
                    // The overlay is removed from the decor view before the activity finishes with
                    // result -1, which is RESULT_OK.
                    View contentView2 = activity.getWindow().getDecorView();
                    ((ViewGroup)contentView2).removeView(frameLayout);
                }
                activity.resultOverlay = null;
                activity.setResult(-1);
                activity.finish();
                return Unit.INSTANCE;
            }
            case 13: {
                int marker = NativeDevelopmentOrderActivity.companionMarker;
                Intent intent3 = activity.getIntent();
                // Defaults to false when the launch intent has no read-only flag.
                return intent3.getBooleanExtra("com.selrotec.extra.DEV_ORDER_READ_ONLY", false);
            }
            case 14: {
                activity.selectedIndex = -1;
                activity.showFrameSizeDialog();
                return Unit.INSTANCE;
            }
            case 15: {
                int marker = NativeDevelopmentOrderActivity.companionMarker;
                NativeDevelopmentOrderActivity activity = this.activity;
                activity.setResult(-1);
                activity.finish();
                return Unit.INSTANCE;
            }
            case 16: {
                int marker = NativeDevelopmentOrderActivity.companionMarker;
                Intent intent = activity.getIntent();
                // Example: "a,,b, ,c" splits into "a", "", "b", " ", "c", and dropping the blank
                // parts gives [a, b, c]. Spaces around non-blank ids are kept, so "a, b" gives "a"
                // and " b".
                String itx = intent.getStringExtra("com.selrotec.extra.DEV_ORDER_ADDITIONAL_ROLL_IDS");
                if (itx != null) {
                    String[] strArray = new String[]{","};
                    List parts = StringsKt.split(itx, strArray, false, 0);
                    if (parts != null) {
                        Iterable iterable = (Iterable)parts;
                        ArrayList destination = new ArrayList();
                        for (Object element : iterable) {
                            Object it2 = element;
                            if (!StringsKt.isBlank((CharSequence)it2)) {
                                destination.add(element);
                            }
                        }
                        return destination;
                    }
                }
                // No extra gives an empty list, never null.
                return CollectionsKt.emptyList();
            }
            case 17: {
                int marker = NativeDevelopmentOrderActivity.companionMarker;
                NativeDevelopmentOrderActivity activity = this.activity;
                // Mode 0 is MODE_PRIVATE.
                return activity.getSharedPreferences("ShippingInfoCache", 0);
            }
            case 18: {
                NativeDevelopmentOrderActivity activity = this.activity;
                // Undoes kind 2; clearing the field lets kind 2 build a fresh overlay next time.
                ComposeView it3 = activity.unusedComposeView;
                if (it3 != null) {
                    View contentView3 = activity.getWindow().getDecorView();
                    ((ViewGroup)contentView3).removeView(it3);
                }
                activity.unusedComposeView = null;
                return Unit.INSTANCE;
            }
            // Handles every kind not listed, 19 and above or negative, running any pending sheet
            // action before resetting selectedIndex.
            default: {
                int marker = NativeDevelopmentOrderActivity.companionMarker;
                DeferredViewAction action = activity.pendingSheet;
                if (action != null) {
                    action.runIfEnabled();
                }
                activity.selectedIndex = -1;
                return Unit.INSTANCE;
            }
        }
    }
}
