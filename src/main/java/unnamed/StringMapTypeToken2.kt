/*
 * Lets Gson parse JSON objects into Map<String, String> despite generic type erasure.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class StringMapTypeToken2 : TypeToken<Map<String, String>>()
