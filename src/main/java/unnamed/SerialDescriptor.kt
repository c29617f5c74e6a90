/*
 * Names the kotlinx.serialization SerialDescriptor in this package as the same type.
 */
package unnamed

typealias SerialDescriptor = kotlinx.serialization.descriptors.SerialDescriptor
