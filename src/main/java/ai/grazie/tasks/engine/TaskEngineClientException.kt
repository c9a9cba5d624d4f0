/*
 * Sealed unchecked exception base whose message and cause are overriding properties, not arguments
 * to RuntimeException.
 */
package ai.grazie.tasks.engine

sealed class TaskEngineClientException(
    override val message: String?,
    override val cause: Throwable? = null,
) : RuntimeException()
