/*
 * Gson type token carrying List<String?>, so a JSON array parses to nullable strings.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<List<String?>>()
