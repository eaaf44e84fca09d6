/*
 * Names Dispatchers.IO, where HttpClient runs each blocking send.
 */
package unnamed

import kotlinx.coroutines.Dispatchers

object IoDispatcher {
    val dispatcher = Dispatchers.IO
}
