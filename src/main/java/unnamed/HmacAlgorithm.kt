package unnamed

typealias HmacAlgorithm = com.google.crypto.tink.subtle.Enums.HashType
