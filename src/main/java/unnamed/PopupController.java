/*
 * Contract for a popup that exposes its list content and can be shown or dismissed.
 */
package unnamed;

public interface PopupController {
   DropDownListBase getContent();

   boolean isShowing();

   void dismiss();

   void show();
}
