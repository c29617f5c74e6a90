/*
 * Adapts a TaskRunnable into a TaskListener that runs it only when the task succeeds; the added,
 * started, cancelled and failed events are ignored.
 */
package unnamed;

public final class RunnableCallbackListener implements TaskListener {
    public final TaskRunnable action;

    public RunnableCallbackListener(TaskRunnable taskRunnable) {
        this.action = taskRunnable;
    }

    @Override
    public final void onAdded(TreeVisitor treeVisitor) {
    }

    @Override
    public final void onStarted() {
    }

    @Override
    public final void onSucceeded(TreeVisitor treeVisitor) {
        this.action.run();
    }

    @Override
    public final void onCancelled() {
    }

    @Override
    public final void onFailed(TreeVisitor treeVisitor) {
    }
}
