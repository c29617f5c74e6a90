/*
 * Routes a click to one of several dialog and picker actions chosen by kind, reading the three
 * stored objects as the types that kind expects. Kinds 0 and 1 either open the paywall or campaign
 * flow or run the picker's search callback. Kind 2 opens a three-item popup for a film. Any other
 * kind checks the entered text, picks the order query, locks the dialog and starts an asynchronous
 * order lookup.
 */
package unnamed;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selrotec.NativePendingOrderDetailActivity;
import com.selrotec.R;
import com.selrotec.data.model.FilmModel;
import com.selrotec.data.remote.MarketingCampaignConfigDto;
import com.selrotec.data.remote.subscription.PaymentOrderDto;

import kotlin.text.StringsKt;

/**
 * 多类型对话框组件的点击事件路由
 */
public final class DialogClickHandler2 implements View.OnClickListener {

	/** 处理器类型码 */
	public final byte kind;

	/** 上下文对象（可能是视图或状态） */
	public final Object first;

	/** 附加状态对象 */
	public final Object second;

	/** 额外参数对象 */
	public final Object third;

	public DialogClickHandler2(Object first, Object second, Object third, byte kind) {
		this.kind = kind;
		this.first = first;
		this.second = second;
		this.third = third;
	}

	@Override
	public final void onClick(View v) {
		Object p1 = first;
		Object p2 = second;
		Object p3 = third;
		byte type = kind;
		switch(type) {
			case 0: {
				MarketingCampaignConfigDto config = (MarketingCampaignConfigDto)p1;
				LinearLayout linearLayout = (LinearLayout)p2;
				CameraPickerView callback = (CameraPickerView)p3;
				// A non-null campaign config takes priority: "camera_cover" is launched from the
				// layout's context and the search callback is skipped. Kind 1 makes the same
				// choice with a HeightContentLayout.
				if (config != null) {
					Context context = linearLayout.getContext();
					context.getClass();
					AppUtils2.launchPaywallOrCampaign(context, "camera_cover");
					return;
				}
				callback.onSearchCallback.invoke();
				return;
			}
			case 1: {
				MarketingCampaignConfigDto config = (MarketingCampaignConfigDto)p1;
				HeightContentLayout layout = (HeightContentLayout)p2;
				CameraPickerView picker = (CameraPickerView)p3;
				if (config != null) {
					Context context = layout.getContext();
					context.getClass();
					AppUtils2.launchPaywallOrCampaign(context, "camera_cover");
					return;
				}
				picker.onSearchCallback.invoke();
				return;
			}
			case 2: {
				FilmPickerView adapter = (FilmPickerView)p1;
				FilmModel film = (FilmModel)p2;
				ImageView btnFavorite = ((FilmCardHolder)p3).actionButton;
				// The first menu item's title switches between remove and add depending on whether
				// the film's id is already in favoritedModelIds.
				boolean isFavorite = adapter.favoritedModelIds.contains(film.getId());
				Context context = adapter.getContext();
				context.getClass();
				ContextThemeWrapper popupCtx = AlertDialogs.createPopupMenuContext(context);
				androidx.appcompat.widget.PopupMenu popup = new androidx.appcompat.widget.PopupMenu(popupCtx, btnFavorite);
				android.view.Menu menu = popup.getMenu();
				int favoriteRes = isFavorite ? R.string.film_model_favorite_remove
						: R.string.film_model_favorite_add;
				// The three items get fixed ids and orders 0 to 2, so they appear in that
				// sequence; an EventRouter of kind 19 with the same adapter and film handles the
				// taps.
				menu.add(0, 1057030401, 0, adapter.getContext().getString(favoriteRes));
				menu.add(0, 1057030402, 1, adapter.getContext().getString(R.string.film_model_show_intro));
				menu.add(0, 1057030403, 2, adapter.getContext().getString(R.string.film_model_organize_inventory));
				popup.setOnMenuItemClickListener(new EventRouter(adapter, film, (byte)19));
				popup.show();
				return;
			}
			default: {
				NativePendingOrderDetailActivity activity = (NativePendingOrderDetailActivity)p1;
				EditText editText = (EditText)p2;
				androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog)p3;
				activity.getClass();
				String inputText = StringsKt.trim(editText.getText().toString()).toString();
				// Input that is empty or only whitespace returns without feedback or any state
				// change.
				if (inputText.length() != 0) {
					String queryText = null;
					// The query prefers the trimmed development secret of the order. A missing
					// order, a null secret or a secret that trims to empty falls back to the
					// trimmed search query. Example: secret "  AB " gives "AB", while secret "   "
					// trims to length 0, so trimmed becomes null and getSearchQuery is used.
					PaymentOrderDto order = activity.paymentOrder;
					if (order != null) {
						String secert = order.getDevelopmentOrderSecret();
						if (secert != null) {
							String trimmed = StringsKt.trim(secert).toString();
							if (trimmed != null) {
								queryText = trimmed;
								if (queryText.length() <= 0) {
									trimmed = null;
								}
								if (trimmed != null) {
									queryText = trimmed;
								} else {
									String searchQuery = activity.getSearchQuery();
									queryText = StringsKt.trim(searchQuery).toString();
								}
							} else {
								String searchQuery = activity.getSearchQuery();
								queryText = StringsKt.trim(searchQuery).toString();
							}
						} else {
							String searchQuery = activity.getSearchQuery();
							queryText = StringsKt.trim(searchQuery).toString();
						}
					} else {
						String searchQuery = activity.getSearchQuery();
						queryText = StringsKt.trim(searchQuery).toString();
					}
					String finalQueryText = StringsKt.trim(queryText).toString();
					// If both sources are empty the toast is shown and the dialog stays editable,
					// because nothing has been disabled yet.
					if (finalQueryText.length() == 0) {
						Toast.makeText(activity, "\u8ba2\u5355\u4fe1\u606f\u7f3a\u5931", 0).show();
						return;
					}
					// The positive (-1) and negative (-2) dialog buttons and the input are
					// disabled before the lookup starts, so no further clicks or edits reach the
					// dialog while it runs.
					View confirmButton = dialog.getButton(-1);
					if (confirmButton != null) {
						confirmButton.setEnabled(false);
					}
					View cancelButton = dialog.getButton(-2);
					if (cancelButton != null) {
						cancelButton.setEnabled(false);
					}
					editText.setEnabled(false);
					// The loader runs in the activity's lifecycle scope and receives the resolved
					// query, the trimmed input and the dialog.
					CoroutineBuilders.async(
						LifecycleScopes.lifecycleScope(activity),
						null,
						null,
						new OrderDetailLoader(activity, finalQueryText, inputText, dialog, null),
						3
					);
				}
				return;
			}
		}
	}
}
