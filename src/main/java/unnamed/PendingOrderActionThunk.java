/*
 * Bundles the actions and lazy values of a pending-order detail screen into one no-argument
 * function selected by a kind byte. Some kinds call screen methods such as finish or dialog
 * helpers and return Unit, while others read intent extras and return them as values, and kind 3
 * builds a TextTypefaceHelper. Kind 2 shows a dialog with the order's tracking number and a copy
 * button. Kind 7 launches PayPendingOrdersLambda in the activity's lifecycle scope unless a run is
 * already pending or a cancellation is underway.
 */
package unnamed;

import com.selrotec.NativePendingOrderDetailActivity;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.selrotec.data.model.OrderDto;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;

public final class PendingOrderActionThunk implements Function0 {
    public final byte kind;
    public final NativePendingOrderDetailActivity activity;

    public PendingOrderActionThunk(NativePendingOrderDetailActivity nativePendingOrderDetailActivity, byte i) {
        kind = i;
        activity = nativePendingOrderDetailActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        NativePendingOrderDetailActivity nativePendingOrderDetailActivity = this.activity;
        switch (kind) {
            case 0:
                int i = NativePendingOrderDetailActivity.ZERO;
                nativePendingOrderDetailActivity.finish();
                return Unit.INSTANCE;
            case 1:
                int i2 = NativePendingOrderDetailActivity.ZERO;
                nativePendingOrderDetailActivity.showTrackingInputDialog();
                return Unit.INSTANCE;
            case 2:
                OrderDto orderDto = nativePendingOrderDetailActivity.order;
                // A missing order or tracking number ends up as an empty string; otherwise the
                // number is trimmed, e.g. "  AB123 " becomes "AB123".
                String strTrim = orderDto != null ? orderDto.getTrackingNumber() : null;
                String strTrim2 = strTrim != null ? StringsKt.trim(strTrim).toString() : null;
                if (strTrim2 == null) {
                    strTrim2 = "";
                }
                MaterialAlertDialogBuilder dialogBuilder = AlertDialogs.Companion.createSelrotecAlertDialog(nativePendingOrderDetailActivity);
                dialogBuilder.setTitle("寄出单号");
                // Title and button labels are fixed Chinese text; an empty number shows a
                // placeholder message in place of the number.
                dialogBuilder.setMessage(strTrim2.length() == 0 ? "暂无寄出单号" : strTrim2);
                // The copy action receives the trimmed number, which may be empty.
                dialogBuilder.setPositiveButton("复制", new OrderDialogActionThunk((byte) 1, nativePendingOrderDetailActivity, strTrim2));
                // A null listener means the negative button only dismisses the dialog.
                dialogBuilder.setNegativeButton("好的", null);
                dialogBuilder.show();
                return Unit.INSTANCE;
            case 3:
                int i4 = NativePendingOrderDetailActivity.ZERO;
                // Builds a new helper on every invocation; nothing is cached here.
                return new TextTypefaceHelper(nativePendingOrderDetailActivity);
            case 4:
                int i5 = NativePendingOrderDetailActivity.ZERO;
                nativePendingOrderDetailActivity.showReturnTrackingDialog();
                return Unit.INSTANCE;
            case 5:
                int i6 = NativePendingOrderDetailActivity.ZERO;
                // Kinds 4 and 5 behave the same.
                nativePendingOrderDetailActivity.showReturnTrackingDialog();
                return Unit.INSTANCE;
            case 6:
                int i7 = NativePendingOrderDetailActivity.ZERO;
                String str = nativePendingOrderDetailActivity.getIntent().getStringExtra("order_no");
                // A missing order_no extra yields an empty string, never null.
                return str == null ? "" : str;
            case 7:
                // The two flags prevent a second run while one is pending or a cancellation is in
                // progress; pendingSync is set and the screen re-rendered before the launch.
                if (!nativePendingOrderDetailActivity.pendingSync && !nativePendingOrderDetailActivity.cancelling) {
                    nativePendingOrderDetailActivity.pendingSync = true;
                    nativePendingOrderDetailActivity.renderContent();
                    CoroutineBuilders.launch(LifecycleOwnerKt.getLifecycleScope(nativePendingOrderDetailActivity), null, null, new PayPendingOrdersLambda(nativePendingOrderDetailActivity, null), 3);
                }
                return Unit.INSTANCE;
            case 8:
                int i9 = NativePendingOrderDetailActivity.ZERO;
                nativePendingOrderDetailActivity.showServiceQrDialog();
                return Unit.INSTANCE;
            case 9:
                int i10 = NativePendingOrderDetailActivity.ZERO;
                List filtered = null;
                String stringExtra = nativePendingOrderDetailActivity.getIntent().getStringExtra("roll_ids_csv");
                if (stringExtra != null) {
                    // Example: "a,,b, " splits into a, an empty piece, b and a blank piece; blank
                    // pieces are dropped, giving [a, b].
                    List parts = StringsKt.split(stringExtra, new String[]{","}, false, 0);
                    if (parts != null) {
                        filtered = new ArrayList();
                        for (Object obj : (Iterable) parts) {
                            if (!StringsKt.isBlank((String) obj)) {
                                ((ArrayList) filtered).add(obj);
                            }
                        }
                    }
                }
                List list = filtered;
                // A missing roll_ids_csv extra gives an empty list, never null.
                return list == null ? CollectionsKt.emptyList() : list;
            default:
                int i11 = NativePendingOrderDetailActivity.ZERO;
                // Unlike order_no, a missing lab_id is returned as null.
                return nativePendingOrderDetailActivity.getIntent().getStringExtra("lab_id");
        }
    }
}
