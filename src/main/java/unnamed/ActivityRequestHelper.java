/*
 * Static one-line wrappers around platform APIs, with no state of their own. They configure a
 * UrlRequest.Builder (headers, method, upload body, executor policy), set enter and exit
 * animations for two sheet-style activities through overrideActivityTransition, and scope a
 * JobScheduler to a namespace. Each call acts only on the object passed in.
 */
package unnamed;

import android.app.job.JobScheduler;
import android.net.http.UploadDataProvider;
import android.net.http.UrlRequest;

import com.selrotec.NativeBaiduBrowserActivity;
import com.selrotec.NativeBaiduManageActivity;
import com.selrotec.R;

import java.util.concurrent.Executor;

public abstract class ActivityRequestHelper {
   /**
    * The value is sent as the full Range header, so the caller must pass the whole value, such as
    * "bytes=100-" to ask for everything from byte 100.
    */
   public static void addRangeHeader(UrlRequest.Builder builder, String range) {
      builder.addHeader("Range", range);
   }

   public static void addRequestHeader(UrlRequest.Builder builder, String name, String value) {
      builder.addHeader(name, value);
   }

   public static void closeBrowserSheet(NativeBaiduBrowserActivity activity) {
      // Type 1 is the platform's close-transition type: the sheet slides down while the screen
      // beneath holds still.
      activity.overrideActivityTransition(1, R.anim.sheet_hold, R.anim.sheet_slide_down_out);
   }

   public static void closeManageSheet(NativeBaiduManageActivity activity) {
      activity.overrideActivityTransition(1, R.anim.sheet_hold, R.anim.push_slide_out_right);
   }

   /**
    * Returns the same builder so calls can chain; callbacks may then run inline on the network
    * thread, so they must not block.
    */
   public static UrlRequest.Builder allowDirectExecutor(UrlRequest.Builder builder) {
      return builder.setDirectExecutorAllowed(true);
   }

   /**
    * The provider's callbacks run on the given executor; setting a body also makes POST the
    * default method if no method is set.
    */
   public static void attachUploadProvider(UrlRequest.Builder builder, UploadDataProvider provider, Executor executor) {
      builder.setUploadDataProvider(provider, executor);
   }

   public static void setRequestMethod(UrlRequest.Builder builder, String method) {
      builder.setHttpMethod(method);
   }

   public static void openBrowserSheet(NativeBaiduBrowserActivity activity) {
      // Type 0 is the open-transition type: the sheet slides up over a screen that holds.
      activity.overrideActivityTransition(0, R.anim.sheet_slide_up_in, R.anim.sheet_hold);
   }

   public static void openManageSheet(NativeBaiduManageActivity activity) {
      activity.overrideActivityTransition(0, R.anim.push_slide_in_right, R.anim.sheet_hold);
   }

   /**
    * Both animations hold, so closing shows no visible motion.
    */
   public static void holdBrowserSheet(NativeBaiduBrowserActivity activity) {
      activity.overrideActivityTransition(1, R.anim.sheet_hold, R.anim.sheet_hold);
   }

   public static JobScheduler forWorkNamespace(JobScheduler scheduler) {
      // The returned scheduler sees and schedules only jobs in that namespace, not the app's other
      // jobs.
      return scheduler.forNamespace("androidx.work.systemjobscheduler");
   }
}
