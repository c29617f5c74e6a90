package unnamed

import java.security.Provider

/** Creates a crypto engine for an algorithm, from a given provider or the default lookup. */
interface CryptoEngineFactory {
    fun createEngine(algorithm: String, provider: Provider?): Any
}
