/*
 * Base for applying TextView settings to a StaticLayout.Builder; subclasses supply
 * configureBuilder.
 */
package unnamed;

import android.text.StaticLayout;
import android.widget.TextView;

public abstract class StaticLayoutConfigurer {
   public abstract void configureBuilder(StaticLayout.Builder builder, TextView view);

   public boolean isHorizontallyScrolling(TextView textView) {
      // Calls getHorizontallyScrolling reflectively through ReflectionUtils, with FALSE as the
      // fallback value.
      return (Boolean)ReflectionUtils.invokeOrDefault(textView, "getHorizontallyScrolling", Boolean.FALSE);
   }
}
