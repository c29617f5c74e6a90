package unnamed

typealias TypeDescriptor = kotlinx.serialization.descriptors.SerialDescriptor
