// Stand-in for the Grazie platform library (ai.grazie.model.task.engine): execution context and executor.
package ai.grazie.model.task.engine

import ai.grazie.llm.services.LLMChatService
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.task.Task
import ai.grazie.model.task.data.v3.TaskStreamData
import ai.grazie.tasks.core.TasksLLMServiceProvider
import ai.grazie.utils.data.DataHolder
import kotlinx.coroutines.flow.Flow

/**
 * Holds the values of the context params.
 */
class TaskExecutionContext(private val values: Map<Param<*>, Any>) {
    interface Param<T : Any>

    @Suppress("UNCHECKED_CAST")
    operator fun <T : Any> get(param: Param<T>): T = values[param] as T? ?: error("$param is not set in the context")
}

interface TaskExecutor {
    fun canExecute(task: Task, context: TaskExecutionContext): Boolean

    suspend fun execute(task: Task, parameters: DataHolder, context: TaskExecutionContext): Flow<TaskStreamData>
}

suspend fun TasksLLMServiceProvider.getChatServiceOrFail(profileId: LLMProfileID): LLMChatService =
    getChatService(profileId) ?: error("Profile $profileId has no chat service")
