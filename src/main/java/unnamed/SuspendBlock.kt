/*
 * Results are untyped Any?, so callers cast them, as CoroutineRunner does.
 */
package unnamed

/** A suspend block: create runs a fresh copy of it, invokeSuspend runs it. */
interface SuspendBlock {
    suspend fun create(result: Any?): Any?

    suspend fun invokeSuspend(input: Any?): Any?
}
