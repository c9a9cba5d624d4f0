@file:JvmName("TaskParametersExceptionKt")

package ai.grazie.tasks.engine

inline fun requireOrTaskParametersError(value: Boolean, lazyMessage: () -> Any) {
    if (!value) {
        val message = lazyMessage()
        throw TaskParametersException(message.toString())
    }
}
