/*
 * String joining for paths. Every method forwards to withSuffix or withIds, and the overloads
 * differ only by arity, so build(base, v) and build(v, prefix, suffix) take their arguments in
 * different orders.
 */
package unnamed

/** Joins URLs by plain concatenation; a null value is written as "null". */
object UrlBuilder {
    /**
     * Example: withSuffix("items/", 5) gives "items/5".
     */
    fun withSuffix(base: String, value: Any?) = base + value

    fun appendValue(base: String, value: Any?) = withSuffix(base, value)

    fun build(base: String, value: Any?) = withSuffix(base, value)

    fun withId(base: String, value: Any?) = withSuffix(base, value)

    fun append(base: String, value: Any?) = withSuffix(base, value)

    /** The value comes first, then the prefix and suffix that surround it. */
    fun withSuffix(value: Any?, prefix: String, suffix: String) = prefix + value + suffix

    /**
     * Example: buildUrl(5, "a/", "/") gives "a/5/".
     */
    fun buildUrl(value: Any?, prefix: String, suffix: String) = withSuffix(value, prefix, suffix)

    fun build(value: Any?, prefix: String, suffix: String) = withSuffix(value, prefix, suffix)

    fun wrap(value: Any?, prefix: String, suffix: String) = withSuffix(value, prefix, suffix)

    /**
     * Example: withIds("d/", 3, "/s/", 7) gives "d/3/s/7".
     */
    fun withIds(base: String, first: Any?, middle: String, second: Any?) = base + first + middle + second

    fun join(base: String, first: Any?, middle: String, second: Any?) = withIds(base, first, middle, second)
}
