/*
 * Immutable event record whose id and date default to a random UUID and the current time.
 */
package unnamed

import java.util.Date
import java.util.UUID

data class Entry(
    val id: String = UUID.randomUUID().toString(),
    val date: Date = Date(),
    val kind: EntryKind,
    val title: String,
    val details: String?
)
