/*
 * Builds an asynchronous Handler for the main looper once, when the class loads, and wraps it in a
 * CoroutineContextType exposed as mainContext. Any Throwable during that construction is caught
 * into a kotlin Result, so the class still loads and mainContext is left null.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import java.lang.reflect.Constructor;

import kotlin.Result;
import kotlin.ResultKt;

public abstract class MainHandlerFactory {
   public static final int INITIAL_MODE;

   private static volatile Choreographer choreographer;

   public static final CoroutineContextType mainContext;

   static {
      INITIAL_MODE = 0;
      Object result;
      try {
         Result.Companion companion = Result.Companion;
         result = Result.constructor_impl(new CoroutineContextType(createAsyncHandler(Looper.getMainLooper())));
      } catch (Throwable e) {
         Result.Companion companion = Result.Companion;
         result = Result.constructor_impl(ResultKt.createFailure(e));
      }

      // A failed Result becomes null, so readers of mainContext must handle null.
      mainContext = (CoroutineContextType) (Result.isFailure_impl(result) ? null : result);
   }

   /**
    * Returns an async Handler. On API 28 and later it calls Handler.createAsync through
    * reflection. Below that it uses the constructor taking a Looper, a Callback and a boolean,
    * passing TRUE, and if that constructor cannot be found it returns a plain Handler. Any other
    * reflective failure is rethrown unchecked.
    */
   public static final Handler createAsyncHandler(Looper looper) {
      try {
         if (Build.VERSION.SDK_INT >= 28) {
            Class[] parameterTypes = {Looper.class};
            Object handler = Handler.class.getDeclaredMethod("createAsync", parameterTypes).invoke(null, looper);
            return (Handler) handler;
         }
         Constructor<Handler> constructor;
         try {
            constructor = Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, boolean.class);
         } catch (NoSuchMethodException e) {
            return new Handler(looper);
         }
         // Hidden constructor taking an "async" flag
         return constructor.newInstance(looper, null, Boolean.TRUE);
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
