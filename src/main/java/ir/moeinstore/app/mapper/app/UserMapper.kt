package ir.moeinstore.app.mapper.app

/** The signed-in user, as the sign-in answer gives it. */
data class UserMapper(val id: Int? = null, val phone: String? = null)
