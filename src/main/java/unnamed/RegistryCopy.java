/*
 * Snapshots the four registries of an ImageDismissListener into new HashMaps, so adding or
 * removing entries on either side later does not affect the other. The entries themselves stay
 * shared, and a source map that is not a HashMap fails the cast.
 */
package unnamed;

import java.util.HashMap;

public final class RegistryCopy {
   public final HashMap handlers;
   public final HashMap listeners;
   public final HashMap factories;
   public final HashMap interceptors;

   public RegistryCopy(ImageDismissListener source) {
      this.handlers = new HashMap((HashMap)source.handlers);
      this.listeners = new HashMap((HashMap)source.listeners);
      this.factories = new HashMap((HashMap)source.factories);
      this.interceptors = new HashMap((HashMap)source.interceptors);
   }
}
