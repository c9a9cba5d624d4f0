package ai.grazie.tasks.engine

class TaskParametersException(
    override val message: String?,
    override val cause: Throwable? = null,
) : IllegalArgumentException()
