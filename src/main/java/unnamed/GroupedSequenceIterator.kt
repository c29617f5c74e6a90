/*
 * Lazily walks the backing table's metadata, where each Long word packs eight one-byte slot tags.
 * It yields the elements of occupied slots and stores each yielded index in cursor.current, so the
 * calling iterator knows its position.
 */
package unnamed

/**
 * 以 8 个槽位为一组扫描 [view] 底层哈希表的元数据，依次产出被占用槽位中的元素，
 * 并把当前槽位下标记录到 [cursor]。
 */
internal fun groupedSequenceIterator(view: HashSetView, cursor: HashSetViewIterator): Iterator<Any?> = iterator {
    val metadata = view.backing.metadata
    val lastIndex = metadata.size - 2
    if (lastIndex < 0) return@iterator

    for (i in 0..lastIndex) {
        var slot = metadata[i]
        // 组内并非全部为空槽位或已删除槽位
        if (((slot.inv() shl 7) and slot and -9187201950435737472L) != -9187201950435737472L) {
            // 最后一组可能不足 8 个槽位
            val count = 8 - ((i - lastIndex).inv() ushr 31)
            for (j in 0 until count) {
                // 最高位为 0 表示槽位已被占用
                if ((slot and 0xFFL) < 0x80L) {
                    val index = (i shl 3) + j
                    cursor.current = index
                    yield(view.backing.elements[index])
                }
                slot = slot shr 8
            }
            if (count != 8) return@iterator
        }
    }
}
