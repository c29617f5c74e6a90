package unnamed

import java.security.Provider

/** Creates a crypto engine for an algorithm, from a given provider or the default lookup. */
interface WindowBoundsProvider {
    fun getInstance(algorithm: String, provider: Provider?): Any
}
