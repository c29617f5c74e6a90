// Stand-in for the Baidu security SDK's pooled task: the SDK is not served here. Tasks run in the
// pool's priority queue, higher priority first.
package com.baidu.mshield.x6.pool;

public abstract class PoolTask implements Runnable, Comparable<PoolTask> {
    public int priority;

    @Override
    public int compareTo(PoolTask other) {
        return Integer.compare(other.priority, priority);
    }
}
