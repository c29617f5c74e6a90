/*
 * Compose content lambda for the film roll intro that plays two nested roles, chosen by the kind
 * byte. The outer role applies the app theme, with dark mode decided from the activity. It
 * supplies a remembered composable built as a new instance of this class with kind 1 and the same
 * activity and entity. That inner role collects the view model's items and flag flows as state and
 * passes them, with four remembered callbacks, to the intro screen. Both roles skip their body
 * when the composer allows it.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.State;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import com.selrotec.NativeFilmRollDetailActivity;
import com.selrotec.data.local.entity.FilmRollEntity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function5;

public final class FilmRollIntroLambda implements Function2 {
   public final byte kind;
   public final NativeFilmRollDetailActivity activity;
   public final FilmRollEntity entity;

   public FilmRollIntroLambda(NativeFilmRollDetailActivity activity, FilmRollEntity entity, byte kind) {
      this.kind = kind;
      this.activity = activity;
      this.entity = entity;
   }

   // Kind 0 wraps the intro content in the theme; any other kind renders the intro screen itself.
   @Override
   public Object invoke(Object composerArg, Object changedArg) {
      byte kind = this.kind;
      NativeFilmRollDetailActivity activity = this.activity;
      if (kind != 0) {
         Composer composer = (Composer)composerArg;
         int changed = (Integer)changedArg;
         // A low-bit pair of 2 in changed marks the arguments as unchanged. shouldExecute weighs
         // that together with bit 0, and when it declines, the whole group is skipped.
         if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            // Trace markers are emitted only while a composition trace is running, and each start
            // must be paired with the end below.
            if (ComposerKt.isTraceInProgress()) {
               ComposerKt.traceEventStart(551305445, changed, -1, "com.selrotec.NativeFilmRollDetailActivity.showFilmRollIntro.<anonymous>.<anonymous>.<anonymous> (NativeFilmRollDetailActivity.kt:4261)");
            }

            // Reading these states subscribes this body to both flows, so each emission recomposes
            // it.
            State itemsState = SnapshotStateKt.collectAsState(activity.getRollViewModel().itemsFlow, null, composer, 0, 1);
            State flagState = SnapshotStateKt.collectAsState(activity.getRollViewModel().flagFlow, null, composer, 0, 1);
            List items = (List)itemsState.getValue();
            boolean activityChanged = composer.changedInstance(activity);
            // Each callback sits in a positional remembered slot and is rebuilt only when an
            // instance it captures changes or the slot is still empty. The four read and update
            // pairs must keep this order, because slots are matched by position.
            Object remembered = composer.rememberedValue();
            Object firstAction;
            if (!activityChanged && remembered != Composer.Companion.getEmpty()) {
               firstAction = remembered;
            } else {
               firstAction = new RollDetailAction(activity, (byte)18);
               composer.updateRememberedValue(firstAction);
            }

            Function0 firstCallback = (Function0)firstAction;
            boolean activityChangedForData = composer.changedInstance(activity);
            FilmRollEntity entity = this.entity;
            boolean entityChanged = composer.changedInstance(entity);
            remembered = composer.rememberedValue();
            Object dataAction;
            // This callback captures both activity and entity, so a change in either one rebuilds
            // it.
            if (!(entityChanged | activityChangedForData) && remembered != Composer.Companion.getEmpty()) {
               dataAction = remembered;
            } else {
               dataAction = new ActivityDataLambda(activity, entity, (byte)0);
               composer.updateRememberedValue(dataAction);
            }

            Function5 dataCallback = (Function5)dataAction;
            // Unboxing requires the flag state to hold a non-null Boolean at this point.
            boolean flag = ((Boolean)flagState.getValue()).booleanValue();
            boolean activityChangedForSecond = composer.changedInstance(activity);
            remembered = composer.rememberedValue();
            Object secondAction;
            if (!activityChangedForSecond && remembered != Composer.Companion.getEmpty()) {
               secondAction = remembered;
            } else {
               secondAction = new RollDetailAction(activity, (byte)19);
               composer.updateRememberedValue(secondAction);
            }

            Function0 secondCallback = (Function0)secondAction;
            boolean activityChangedForDetail = composer.changedInstance(activity);
            remembered = composer.rememberedValue();
            Object detailAction;
            if (!activityChangedForDetail && remembered != Composer.Companion.getEmpty()) {
               detailAction = remembered;
            } else {
               detailAction = new FilmRollDetailCallback(activity, (byte)3);
               composer.updateRememberedValue(detailAction);
            }

            // The fifth screen argument is passed as null, and the entity class's stability value
            // fills the changed-flags slot.
            FilmRollIntroScreenKt.FilmRollIntroScreen(entity, items, firstCallback, dataCallback, null, flag, secondCallback, (Function1)detailAction, composer, FilmRollEntity.$stable, 0);
            if (ComposerKt.isTraceInProgress()) {
               ComposerKt.traceEventEnd();
            }
         } else {
            composer.skipToGroupEnd();
         }
      } else {
         Composer composer = (Composer)composerArg;
         int changed = (Integer)changedArg;
         if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
               ComposerKt.traceEventStart(1659508185, changed, -1, "com.selrotec.NativeFilmRollDetailActivity.showFilmRollIntro.<anonymous>.<anonymous> (NativeFilmRollDetailActivity.kt:4260)");
            }

            // The inner lambda is remembered under the same key its own trace marker uses, so
            // recomposition reuses it instead of allocating a new one.
            SelrotecThemeKt.SelrotecTheme(ThemeUtils.isDarkTheme(activity), (kotlin.jvm.functions.Function2) ComposableLambdaKt.rememberComposableLambda(551305445, true, new FilmRollIntroLambda(activity, this.entity, (byte)1), composer, 54), composer, 48);
            if (ComposerKt.isTraceInProgress()) {
               ComposerKt.traceEventEnd();
            }
         } else {
            composer.skipToGroupEnd();
         }
      }

      return Unit.INSTANCE;
   }
}
