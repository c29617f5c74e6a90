/*
 * Turns a drag-and-drop event into a content-receive call on a view. The content payload is built
 * with the platform builder on API 31 and later, and with a legacy builder on older versions. Both
 * methods first request drag-and-drop permissions for the event's data. The text variant also
 * moves the cursor to the drop point inside a batch edit.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.os.Build;
import android.text.Selection;
import android.text.Spannable;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

public abstract class DragDropHelper {
   public static boolean handleDrop(DragEvent event, View view, Activity host) {
      host.requestDragAndDropPermissions(event);
      ClipData clip = event.getClipData();
      ContentInfoBuilder builder;
      // source 3: content dropped by drag and drop
      if (Build.VERSION.SDK_INT >= 31) {
         builder = new OnReceiveContentListenerBuilderImpl31(clip, 3);
      } else {
         LegacyContentInfoBuilder legacy = new LegacyContentInfoBuilder();
         builder = legacy;
         legacy.clip = clip;
         legacy.source = 3;
      }

      // Returns true whatever performReceiveContent does with the payload.
      ViewCompatStore.performReceiveContent(view, builder.build());
      return true;
   }

   public static boolean handleDropWithSelection(DragEvent event, TextView view, Activity host) {
      host.requestDragAndDropPermissions(event);
      // The drop coordinates are mapped to a character offset, so the cursor lands where the
      // content was released.
      int position = view.getOffsetForPosition(event.getX(), event.getY());
      view.beginBatchEdit();
      boolean handled = false;

      try {
         Object text = view.getText();
         Selection.setSelection((Spannable)text, position);
         ClipData clip = event.getClipData();
         ContentInfoBuilder builder;
         // source 3: content dropped by drag and drop
         if (Build.VERSION.SDK_INT >= 31) {
            builder = new OnReceiveContentListenerBuilderImpl31(clip, 3);
         } else {
            LegacyContentInfoBuilder legacy = new LegacyContentInfoBuilder();
            builder = legacy;
            legacy.clip = clip;
            legacy.source = 3;
         }

         ViewCompatStore.performReceiveContent(view, builder.build());
         handled = true;
      } finally {
         // The batch edit ends even if the selection or receive step throws, which keeps the begin
         // and end calls paired.
         view.endBatchEdit();
      }

      return handled;
   }
}
