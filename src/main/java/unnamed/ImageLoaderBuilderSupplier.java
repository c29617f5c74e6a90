/*
 * Lazily supplies a value from a captured coil ImageLoader.Builder: a kind of 0 calls Builder.b,
 * and any other kind calls Builder.c.
 */
package unnamed;

import coil.ImageLoader;

import kotlin.jvm.functions.Function0;

public final class ImageLoaderBuilderSupplier implements Function0 {
   public final byte kind;
   public final ImageLoader.Builder builder;

   public ImageLoaderBuilderSupplier(ImageLoader.Builder builder, byte kind) {
      this.kind = kind;
      this.builder = builder;
   }

   @Override
   public final Object invoke() {
      byte kind = this.kind;
      ImageLoader.Builder builder = this.builder;
      if (kind != 0) {
         return ImageLoader.Builder.c(builder);
      }

      return ImageLoader.Builder.b(builder);
   }
}
