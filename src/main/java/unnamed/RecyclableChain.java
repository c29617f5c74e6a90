/*
 * Chain record with head, tail and count fields that obtain takes from the shared POOL, making a
 * new one only when acquire returns null; obtain itself resets no field.
 */
package unnamed;

/**
 * 可通过对象池复用的数据载体
 */
public final class RecyclableChain {

	/** 对象池 */
	public static final ObjectPool2 POOL = new ObjectPool2(20);

	public ChainNode head;

	public ChainNode tail;

	public int count;

	/**
	 * 从对象池获取或创建新的 RecyclableChain 实例
	 */
	public static RecyclableChain obtain() {
		RecyclableChain pooled = (RecyclableChain)POOL.acquire();
		return pooled != null ? pooled : new RecyclableChain();
	}
}
