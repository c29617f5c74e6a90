/*
 * Turns browser UI events into actions on the linked NativeBaiduBrowserActivity, choosing the
 * action by kind: finishing the activity, showing a one-item popup menu, moving to the parent path
 * or to "/", or storing a new top padding and reapplying it.
 */
package unnamed;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.View;
import androidx.appcompat.widget.PopupMenu;

import com.selrotec.NativeBaiduBrowserActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 浏览器组件事件处理合集
 */
public final class BrowserActionHandler implements Function1 {

	/** 处理器类型码 */
	public final byte kind;

	/** 关联的浏览器 Activity */
	public final NativeBaiduBrowserActivity activity;

	public BrowserActionHandler(NativeBaiduBrowserActivity activity, byte kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final Object invoke(Object p1) {
		NativeBaiduBrowserActivity act = activity;
		switch(kind) {
			case 0: {
				((View)p1).getClass();
				act.finish();
				return Unit.INSTANCE;
			}
			case 1: {
				View v = (View)p1;
				v.getClass();
				ContextThemeWrapper popupCtx = AlertDialogs.Companion.createPopupMenuContext(act);
				PopupMenu popup = new PopupMenu(popupCtx, v);
				SpannableString spannable = new SpannableString("\u9000\u51fa\u767b\u5f55");
				int logoutColor = ThemeResolver.of(act).highlight;
				// The item's text is colored across its full length, from 0 to spannable.length(),
				// with the highlight color resolved from the activity's theme.
				spannable.setSpan(
					new ForegroundColorSpan(logoutColor),
					0,
					spannable.length(),
					33
				);
				// The item is added with id 1, and taps on it go to a ToolbarListener built on the
				// same activity.
				popup.getMenu().add(0, 1, 0, spannable);
				popup.setOnMenuItemClickListener(new ToolbarListener(act));
				popup.show();
				return Unit.INSTANCE;
			}
			case 2: {
				((View)p1).getClass();
				// A null result from parentPath leaves the current location unchanged; otherwise
				// capturePreviewAndNavigate is called with the parent and false.
				String parent = SelrotecHelpers.INSTANCE.parentPath(act.getCurrentPath());
				if (parent != null) {
					act.capturePreviewAndNavigate(parent, false);
				}
				return Unit.INSTANCE;
			}
			case 3: {
				((View)p1).getClass();
				act.capturePreviewAndNavigate("/", false);
				return Unit.INSTANCE;
			}
			case 4: {
				((View)p1).getClass();
				act.finish();
				return Unit.INSTANCE;
			}
			default: {
				// Any kind other than 0 to 4, including negative codes, lands here and needs p1 to
				// be an Integer; it is stored before updateContentPadding runs.
				act.topPadding = (Integer)p1;
				act.updateContentPadding();
				return Unit.INSTANCE;
			}
		}
	}
}
