/*
 * A SuspendBlock that reads SessionStore's current values on each call. Input is ignored, unknown
 * indexes give null, and create drops its argument and runs a copy.
 */
package unnamed

/** Reads the session: switchIndex 2 gives the stored token, 3 the stored user. */
class SessionRead(
    private val arity: Int,
    private val completion: Any?,
    private val switchIndex: Int
) : SuspendBlock {
    suspend override fun create(result: Any?): Any? =
        SessionRead(arity, completion, switchIndex).invokeSuspend(Unit)

    suspend override fun invokeSuspend(input: Any?): Any? = when (switchIndex) {
        2 -> SessionStore.tokenFlow.value
        3 -> SessionStore.user
        else -> null
    }
}
