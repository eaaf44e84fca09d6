/*
 * Constructor order differs: SuccessState starts with code, ErrorState with body.
 */
package unnamed

/** The load states that ProductsPagingSource reports. */
object LoadingState

data class SuccessState(val code: Int, val body: String, val header: String)

data class ErrorState(val body: String, val code: Int, val header: String, val error: Throwable?)
