/*
 * Runs a SuspendBlock on the given dispatcher; the cast to T is unchecked, so a wrong type fails
 * at the caller.
 */
package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

object CoroutineRunner {
    /** Runs the block on the dispatcher and hands back its result as the caller types it. */
    @Suppress("UNCHECKED_CAST")
    suspend fun <T> run(dispatcher: CoroutineDispatcher, block: SuspendBlock): T =
        withContext(dispatcher) { block.invokeSuspend(Unit) as T }
}
