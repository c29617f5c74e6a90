/*
 * Callable reference to createSchedulers on e14 that builds a list of WorkManager schedulers.
 * invoke makes a SystemJobScheduler from the context, database and configuration, then calls jo2.a
 * with SystemJobService and true. It logs through jn1 under v53.a and returns that scheduler
 * together with a g61. The g61 is built from the context, configuration, trackers, processor, task
 * executor, and an xu2 wrapping the processor and the executor.
 */
package unnamed

import android.content.Context
import androidx.work.impl.WorkDatabase
import androidx.work.impl.background.systemjob.SystemJobService
import kotlin.jvm.internal.FunctionReferenceImpl

class SchedulerFactory(
    arity: Int,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, owner, name, signature, flags), Function6<Context, Configuration, TaskExecutor, WorkDatabase, Trackers, Processor, List<t53>> {
    override fun invoke(
        context: Context,
        configuration: Configuration,
        taskExecutor: TaskExecutor,
        workDatabase: WorkDatabase,
        tracker: Trackers,
        processor: Processor
    ): List<t53> {
        val systemJobScheduler = SystemJobScheduler(context, workDatabase, configuration)
        jo2.a(context, SystemJobService::class.java, true)
        jn1.d().a(v53.a, "Created SystemJobScheduler and enabled SystemJobService")
        // The returned list always holds two entries, with the SystemJobScheduler first.
        return listOf<t53>(
            systemJobScheduler,
            g61(context, configuration, tracker, processor, xu2(processor, taskExecutor), taskExecutor)
        )
    }

    companion object {
        @JvmField
        val instance = SchedulerFactory(6, e14::class.java, "createSchedulers", "createSchedulers(Landroid/content/Context;Landroidx/work/Configuration;Landroidx/work/impl/utils/taskexecutor/TaskExecutor;Landroidx/work/impl/WorkDatabase;Landroidx/work/impl/constraints/trackers/Trackers;Landroidx/work/impl/Processor;)Ljava/util/List;", 1)
    }
}
