/*
 * A Kotlin no-argument function that performs one of three actions on a BackInterceptor, chosen by
 * a kind tag fixed at construction. Kind 0 enables or disables its back-press callback from the
 * navigation back queue. Kind 1 checks that the context and defaults are non-null, then creates a
 * GraphInflater. Any other kind calls updateState.
 */
package unnamed;

import android.content.Context;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class SearchStateUpdater implements Function0 {
   public final byte kind;
   public final BackInterceptor owner;

   public SearchStateUpdater(BackInterceptor owner, byte kind) {
      this.kind = kind;
      this.owner = owner;
   }

   public final Object invoke() {
      switch (this.kind) {
         case 0: {
            BackInterceptor owner = this.owner;
            BackPressHandler callback = owner.backCallback;
            boolean enabled = false;
            if (owner.backCallbackEnabled) {
               ArrayDeque entries = owner.controller.backQueue;
               int count;
               if (entries != null && entries.isEmpty()) {
                  count = 0;
               } else {
                  Iterator iterator = entries.iterator();
                  count = 0;
                  // count the entries that are not graph nodes
                  while (iterator.hasNext()) {
                     // The check ++count < 0 only trips after an int overflow, which
                     // throwCountOverflow then reports.
                     if (!(((BackStackEntryRef)iterator.next()).destination instanceof GraphDestination) && ++count < 0) {
                        CollectionsKt.throwCountOverflow();
                     }
                  }
               }

               // Example: entries [graph, screen A, screen B] give a count of 2 and enable the
               // callback, while [graph, screen A] gives 1 and leaves it disabled. The callback
               // also stays disabled whenever backCallbackEnabled is false.
               if (count > 1) {
                  enabled = true;
               }
            }

            callback.setEnabled(enabled);
            return Unit.INSTANCE;
         }
         case 1: {
            BackInterceptor owner = this.owner;
            Context context = owner.context;
            NavDefaults defaults = owner.controller.defaults;
            context.getClass();
            defaults.getClass();
            return new GraphInflater();
         }
         default:
            this.owner.updateState();
            return Unit.INSTANCE;
      }
   }
}
