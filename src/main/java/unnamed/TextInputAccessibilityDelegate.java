/*
 * Fills the accessibility node and event for a TextInputLayout. The node's text comes from the
 * edit text, hint, placeholder, error and counter settings read from the layout. A visible leading
 * view or a separate label view labels the node and sets the traversal order. After this node's
 * own fields are set, both callbacks forward to the delegate obtained from the layout's `c`
 * member.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Provide custom information for the {@link TextInputLayout} to report to accessibility services.
 */
public final class TextInputAccessibilityDelegate extends AccessibilityDelegateBase {

  public final TextInputLayout textInputLayout;

  public TextInputAccessibilityDelegate(TextInputLayout textInputLayout) {
    this.textInputLayout = textInputLayout;
  }

  @Override
  public final void onInitializeAccessibilityNodeInfo(
      View host, NodeInfoWrapper info) {
    super.onInitializeAccessibilityNodeInfo(host, info);

    EditText editText = textInputLayout.getEditText();
    // With no edit text, `text` stays null, so `showingText` is false and the hint or placeholder
    // decides the node text.
    CharSequence text = editText != null ? editText.getText() : null;
    CharSequence hint = textInputLayout.getHint();
    CharSequence error = textInputLayout.getError();
    CharSequence placeholderText = textInputLayout.getPlaceholderText();
    int counterMaxLength = textInputLayout.getCounterMaxLength();
    CharSequence counterOverflowDescription = textInputLayout.getCounterOverflowDescription();
    boolean showingText = !TextUtils.isEmpty(text);
    boolean hasHint = !TextUtils.isEmpty(hint);
    boolean hintExpanded = textInputLayout.x0;
    boolean showingError = !TextUtils.isEmpty(error);
    // True when there is an error or a counter overflow description; the error wins when both are
    // present.
    boolean hasText = showingError || !TextUtils.isEmpty(counterOverflowDescription);
    String contentText = hasHint ? hint.toString() : "";
    LeadingViews indicatorArea = textInputLayout.b;

    // A visible leading view labels the node; otherwise traversal follows the icon button.
    View labelView = indicatorArea.labelView;
    // Visibility 0 is View.VISIBLE. A hidden label view leaves traversal to follow the icon button
    // and does not label the node.
    if (labelView.getVisibility() == 0) {
      info.nodeInfo.setLabelFor(labelView);
      info.nodeInfo.setTraversalAfter(labelView);
    } else {
      info.nodeInfo.setTraversalAfter(indicatorArea.iconButton);
    }

    // Priority is typed text, then the hint, then the placeholder. With empty text, hint "Amount",
    // `x0` false and placeholder "0.00", the node reads "Amount, 0.00"; with `x0` true it reads
    // just "Amount".
    if (showingText) {
      info.setText(text);
    } else if (!TextUtils.isEmpty(contentText)) {
      info.setText(contentText);
      boolean hasActualHint = !hintExpanded;
      if (hasActualHint && placeholderText != null) {
        info.setText(contentText + ", " + placeholderText);
      }
    } else if (placeholderText != null) {
      info.setText(placeholderText);
    }

    if (!TextUtils.isEmpty(contentText)) {
      info.nodeInfo.setHintText(contentText);
      // Marks the hint as the visible text only when no typed text is present.
      info.nodeInfo.setShowingHintText(!showingText);
    }
    // The limit is reported only when the text is exactly at the counter maximum. With a maximum
    // of 10, a length of 10 reports 10 and a length of 9 reports -1.
    info.nodeInfo.setMaxTextLength(
        text != null && text.length() == counterMaxLength ? counterMaxLength : -1);
    if (hasText) {
      info.nodeInfo.setError(showingError ? error : counterOverflowDescription);
    }

    // An additional label view, when present, also labels the node.
    View editTextLabelView = textInputLayout.k.labelView;
    if (editTextLabelView != null) {
      info.nodeInfo.setLabelFor(editTextLabelView);
    }

    // Runs last, after this node's text, hint, length, error and labels have been set.
    textInputLayout.c.getDelegate().onInitializeAccessibilityNodeInfo(info);
  }

  @Override
  public final void onPopulateAccessibilityEvent(
      View host, AccessibilityEvent event) {
    super.onPopulateAccessibilityEvent(host, event);
    // The base class fills the event before it is forwarded.
    textInputLayout.c.getDelegate().onPopulateAccessibilityEvent(event);
  }
}
