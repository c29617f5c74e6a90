/*
 * Callback run for each zip extra-field entry: it reads the NTFS timestamps into refs the caller
 * shares.
 */
package unnamed

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import okio.BufferedSource

class NtfsTimestampReader(
    private val reader: BufferedSource,
    private val modifiedTimeRef: Ref.ObjectRef<Long>,
    private val accessTimeRef: Ref.ObjectRef<Long>,
    private val createTimeRef: Ref.ObjectRef<Long>,
) : Lambda<Unit>(2), Function2<Int, Long, Unit> {

    override fun invoke(tag: Int, size: Long) {
        // Only the NTFS attribute tag 0x0001 carries the three timestamps
        if (tag != 1) return

        // A non-null modified time means this tag was already read, so a repeat is rejected.
        if (modifiedTimeRef.element != null) {
            Errors.fail("bad zip: NTFS extra attribute tag 0x0001 repeated")
            return
        }

        // Three little-endian 64-bit values take exactly 24 bytes.
        if (size != 24L) {
            Errors.fail("bad zip: NTFS extra attribute tag 0x0001 size != 24")
            return
        }

        // Read in record order: modified, access, then create.
        modifiedTimeRef.element = reader.readLongLe()
        accessTimeRef.element = reader.readLongLe()
        createTimeRef.element = reader.readLongLe()
    }
}
