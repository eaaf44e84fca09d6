/*
 * One process-wide session shared by every caller; user stays null, and the token empty, until
 * they are set.
 */
package unnamed

import ir.moeinstore.app.mapper.app.UserMapper
import kotlinx.coroutines.flow.MutableStateFlow

/** The signed-in session, in memory: the caller sets both after signing in. */
object SessionStore {
    /** The token, empty when signed out. */
    val tokenFlow = MutableStateFlow("")

    var user: UserMapper? = null
}
