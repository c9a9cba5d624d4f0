/*
 * Defines an exception for invalid task parameters and a require-style check that throws it.
 */
package ai.grazie.tasks.engine

class TaskParametersException(
    override val message: String?,
    override val cause: Throwable? = null,
) : IllegalArgumentException()

/**
 * As with require, the message lambda runs only when the check fails, and its result is turned
 * into a string with toString.
 */
inline fun requireOrTaskParametersError(value: Boolean, lazyMessage: () -> Any) {
    if (!value) {
        val message = lazyMessage()
        throw TaskParametersException(message.toString())
    }
}
