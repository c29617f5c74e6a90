/*
 * A Gson type token that captures List<String> so the generic type is kept at runtime.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class HeaderStringListToken : TypeToken<List<String>>()
