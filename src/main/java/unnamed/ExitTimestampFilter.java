/*
 * Predicate over ApplicationExitInfo that returns true only for exits whose timestamp is strictly
 * later than minTimestamp. Equal timestamps are excluded.
 */
package unnamed;

import android.app.ApplicationExitInfo;

import kotlin.jvm.functions.Function1;

public final class ExitTimestampFilter implements Function1 {
  public final long minTimestamp;

  public ExitTimestampFilter(long minTimestamp) {
    this.minTimestamp = minTimestamp;
  }

  @Override
  public final Object invoke(Object arg) {
    return Boolean.valueOf(((ApplicationExitInfo) arg).getTimestamp() > minTimestamp);
  }
}
