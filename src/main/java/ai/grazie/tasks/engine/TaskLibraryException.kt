/*
 * A concrete subtype of the sealed client exception that overrides message and cause and also
 * forwards both to its base.
 */
package ai.grazie.tasks.engine

class TaskLibraryException(
    override val message: String?,
    override val cause: Throwable? = null,
) : TaskEngineClientException(message, cause)
