/*
 * Callable whose kind byte picks one of three tasks: kinds 0 and 1 call DataSourceBitmapLoader
 * helpers with a byte array or a Uri, and any other kind applies a worker's outcome to its
 * Session. That last task reads and writes work state through the session's WorkSpecDao, unblocks
 * dependent work after success, and returns a Boolean telling whether the work must be
 * rescheduled, or null for an unknown outcome type.
 */
package unnamed;

import android.net.Uri;

import androidx.media3.datasource.DataSourceBitmapLoader;
import androidx.work.impl.model.DependencyDao;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;

import java.util.concurrent.Callable;

public final class WorkerCallable implements Callable {
   // selects which task this callable runs
   public final byte kind;
   public final Object first;
   public final Object second;

   public WorkerCallable(Object first, Object second, byte b) {
       this.kind = b;
       this.first = first;
       this.second = second;
   }

   @Override // java.util.concurrent.Callable
   public final Object call() {
       byte b = this.kind;
       Object second = this.second;
       Object first = this.first;
       switch (b) {
           case 0:
               return DataSourceBitmapLoader.a((DataSourceBitmapLoader) first, (byte[]) second);
           case 1:
               return DataSourceBitmapLoader.c((DataSourceBitmapLoader) first, (Uri) second);
           default: {
               // Here first must be a WorkerOutcome and second the Session that ran it; other
               // types fail these casts.
               WorkerOutcome outcome = (WorkerOutcome) first;
               Session session = (Session) second;
               String id = session.workSpecId;
               WorkSpecDao workSpecDao = session.workSpecDao;
               // z starts true and is cleared on each path that settles the work, so only paths
               // that leave it set request a reschedule.
               boolean z = true;
               // true when the work has to be run again later
               boolean reschedule = false;
               if (outcome instanceof FinishedOutcome) {
                   WorkerResult workerResult = ((FinishedOutcome) outcome).result;
                   WorkState state = workSpecDao.getState(id);
                   // Stored progress is deleted for every finished outcome, before the state is
                   // examined.
                   session.database.progressDao().delete(id);
                   if (state != null) {
                       // Only a RUNNING work spec has its result applied; a null state ends with
                       // false.
                       if (state == WorkState.RUNNING) {
                           WorkSpec workSpec = session.workSpec;
                           String tag2 = session.description;
                           if (workerResult instanceof SuccessResult2) {
                               String tag = FutureAwaiter.TAG;
                               Logger3.get().info(tag, "Worker result SUCCESS for ".concat(tag2));
                               // Periodic work is reset for its next period instead of being
                               // marked SUCCEEDED, and its output and dependents are left
                               // untouched.
                               if (workSpec.isPeriodic()) {
                                   session.resetPeriodic();
                               } else {
                                   workSpecDao.setState(WorkState.SUCCEEDED, id);
                                   WorkData data = ((SuccessResult2) workerResult).outputData;
                                   workSpecDao.setOutput(id, data);
                                   long currentTimeMillis = System.currentTimeMillis();
                                   DependencyDao dependencyDao = session.dependencyDao;
                                   // One timestamp is taken before the loop so every dependent
                                   // released by this success gets the same last enqueue time.
                                   for (String str : dependencyDao.getDependentWorkIds(id)) {
                                       // A dependent moves from BLOCKED to ENQUEUED only once all
                                       // its prerequisites have completed; others stay blocked.
                                       if (workSpecDao.getState(str) == WorkState.BLOCKED && dependencyDao.hasCompletedAllPrerequisites(str)) {
                                           String tag3 = FutureAwaiter.TAG;
                                           Logger3.get().info(tag3, "Setting status to enqueued for " + str);
                                           workSpecDao.setState(WorkState.ENQUEUED, str);
                                           workSpecDao.setLastEnqueueTime(str, currentTimeMillis);
                                       }
                                   }
                               }
                               z = false;
                           } else if (workerResult instanceof RetryResult) {
                               String tag = FutureAwaiter.TAG;
                               Logger3.get().info(tag, "Worker result RETRY for ".concat(tag2));
                               // Retry leaves z true, so the caller is told to reschedule.
                               session.rescheduleWork(-256);
                           } else {
                               String tag = FutureAwaiter.TAG;
                               Logger3.get().info(tag, "Worker result FAILURE for ".concat(tag2));
                               if (workSpec.isPeriodic()) {
                                   session.resetPeriodic();
                               } else {
                                   // A null result is replaced by a new FailureResult so fail
                                   // always receives a result object.
                                   session.fail(workerResult == null ? new FailureResult() : workerResult);
                               }
                               z = false;
                           }
                       } else if (!state.isFinished()) {
                           // A state that is neither RUNNING nor finished is rescheduled and
                           // returns true; a finished state returns false.
                           session.rescheduleWork(-512);
                       } else {
                           z = false;
                       }
                   } else {
                       z = false;
                   }
                   reschedule = z;
               } else if (outcome instanceof FailedOutcome) {
                   // This path never copies z, so reschedule stays false after the failure is
                   // recorded.
                   session.fail(((FailedOutcome) outcome).result);
               } else {
                   if (!(outcome instanceof InterruptedOutcome)) {
                       // An outcome of any other type is reported and the callable returns null
                       // rather than a Boolean.
                       ErrorReporter.logError();
                       return null;
                   }
                   int reason = ((InterruptedOutcome) outcome).stopReason;
                   WorkState state = workSpecDao.getState(id);
                   if (state == null || state.isFinished()) {
                       String tag3 = FutureAwaiter.TAG;
                       Logger3 d2 = Logger3.get();
                       d2.debug(tag3, "Status for " + id + " is " + state + " ; not doing any work");
                       z = false;
                   } else {
                       String tag4 = FutureAwaiter.TAG;
                       Logger3 d3 = Logger3.get();
                       d3.debug(tag4, "Status for " + id + " is " + state + "; not doing any work and rescheduling for later execution");
                       // Work interrupted before it finished is put back in the queue with the
                       // stop reason recorded, and z stays true so the caller reschedules it.
                       workSpecDao.setState(WorkState.ENQUEUED, id);
                       workSpecDao.setStopReason(id, reason);
                       workSpecDao.markWorkSpecScheduled(id, -1L);
                   }
                   reschedule = z;
               }
               return reschedule;
           }
       }
   }
}
