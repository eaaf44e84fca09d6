/*
 * Header helpers whose maps can go straight to HttpClient. Each single-header builder returns a
 * fresh mutable map with one entry, and each prefixed writer puts prefix plus value under a name
 * in the caller's map. The many names are plain aliases, so changing header or putPrefixed changes
 * all of them.
 */
package unnamed

/** Builds request headers: a map holding one header, and a prefixed value put under a name. */
object HeaderUtils {
    fun header(name: String, value: String): HashMap<String, String> = hashMapOf(name to value)

    fun headerMapOf(name: String, value: String) = header(name, value)

    fun headerOf(name: String, value: String) = header(name, value)

    fun singleHeader(name: String, value: String) = header(name, value)

    fun single(name: String, value: String) = header(name, value)

    fun headersOf(name: String, value: String) = header(name, value)

    /**
     * Argument order is prefix, value, map, name. An existing entry under name is replaced, and an
     * empty value still writes the prefix alone. The in String projection lets a
     * MutableMap<String, Any?> be passed.
     */
    fun putPrefixed(prefix: String, value: String, headers: MutableMap<String, in String>, name: String) {
        headers[name] = prefix + value
    }

    fun putWithPrefix(prefix: String, value: String, headers: MutableMap<String, in String>, name: String) = putPrefixed(prefix, value, headers, name)

    fun addAuthorization(prefix: String, value: String, headers: MutableMap<String, in String>, name: String) = putPrefixed(prefix, value, headers, name)

    fun addAuthToken(prefix: String, value: String, headers: MutableMap<String, in String>, name: String) = putPrefixed(prefix, value, headers, name)

    fun addToken(prefix: String, value: String, headers: MutableMap<String, in String>, name: String) = putPrefixed(prefix, value, headers, name)

    fun putAuthorization(prefix: String, value: String, headers: MutableMap<String, in String>, name: String) = putPrefixed(prefix, value, headers, name)

    fun putToken(prefix: String, value: String, headers: MutableMap<String, in String>, name: String) = putPrefixed(prefix, value, headers, name)

    fun addHeader(prefix: String, value: String, headers: MutableMap<String, in String>, name: String) = putPrefixed(prefix, value, headers, name)
}
