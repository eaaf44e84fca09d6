package unnamed

/** A suspend block: create runs a fresh copy of it, invokeSuspend runs it. */
interface LoadStateFlow {
    suspend fun create(result: Any?): Any?

    suspend fun invokeSuspend(input: Any?): Any?
}
