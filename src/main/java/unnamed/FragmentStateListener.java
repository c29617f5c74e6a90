/*
 * Forwards one kind of event to the held manager, chosen by the kind byte: 0 for a configuration,
 * 1 for an integer level, 2 for a trigger event and any other value for a display event. Each
 * branch casts the event to its expected type and forwards it only while manager.I() returns true.
 */
package unnamed;

import android.content.res.Configuration;

public final class FragmentStateListener implements EventConsumer {
   public final byte kind;
   public final androidx.fragment.app.p fragmentManager;

   public FragmentStateListener(androidx.fragment.app.p fragmentManager, byte kind) {
      this.kind = kind;
      this.fragmentManager = fragmentManager;
   }

   @Override
   public void accept(Object event) {
      byte kind = this.kind;
      androidx.fragment.app.p manager = this.fragmentManager;
      if (kind != 0) {
         if (kind != 1) {
            if (kind != 2) {
               DisplayEvent displayEvent = (DisplayEvent)event;
               if (manager.I()) {
                  manager.r(displayEvent.value, false);
               }
            } else {
               TriggerEvent triggerEvent = (TriggerEvent)event;
               if (manager.I()) {
                  manager.m(triggerEvent.value, false);
               }
            }
         } else {
            Integer level = (Integer)event;
            // Only level 80 is forwarded, and every other level is dropped.
            if (manager.I() && level == 80) {
               manager.l(false);
            }
         }
      } else {
         Configuration configuration = (Configuration)event;
         if (manager.I()) {
            manager.h(false, configuration);
         }
      }

   }
}
