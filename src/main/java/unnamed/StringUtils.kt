/*
 * True for empty or whitespace-only text, such as "   ".
 */
package unnamed

object StringUtils {
    fun isBlank(value: String) = value.isBlank()
}
