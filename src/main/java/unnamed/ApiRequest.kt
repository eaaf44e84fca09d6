package unnamed

/** Reads the session: switchIndex 2 gives the stored token, 3 the stored user. */
class ApiRequest(
    private val arity: Int,
    private val completion: Any?,
    private val switchIndex: Int
) : LoadStateFlow {
    suspend override fun create(result: Any?): Any? =
        ApiRequest(arity, completion, switchIndex).invokeSuspend(Unit)

    suspend override fun invokeSuspend(input: Any?): Any? = when (switchIndex) {
        2 -> SessionStore.tokenFlow.value
        3 -> SessionStore.user
        else -> null
    }
}
