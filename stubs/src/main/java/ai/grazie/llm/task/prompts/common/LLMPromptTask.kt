// Stand-in for the Grazie platform library (ai.grazie.llm.task.prompts.common): LLM prompt tasks and their executor.
package ai.grazie.llm.task.prompts.common

import ai.grazie.llm.task.prompts.common.utils.toLLMChat
import ai.grazie.llm.task.prompts.common.utils.trimming.TrimInfo
import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.model.llm.chat.v5.LLMChatMessage
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.task.Task
import ai.grazie.model.task.data.v3.TaskStreamData
import ai.grazie.model.task.engine.TaskExecutionContext
import ai.grazie.model.task.engine.TaskExecutor
import ai.grazie.model.task.id
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskTag
import ai.grazie.utils.data.DataHolder
import kotlinx.coroutines.flow.Flow

/**
 * A task that prompts the [profileID] LLM with [messages], whose `{{name}}` placeholders are filled with the parameters.
 */
class LLMPromptTask(
    name: TaskName,
    val profileID: LLMProfileID,
    val messages: List<LLMChatMessage>,
    tag: TaskTag = TaskTag.default,
    hidden: Boolean = false,
) : Task(name, tag, hidden) {

    abstract class Executor : TaskExecutor {
        abstract suspend fun doExecute(
            task: LLMPromptTask,
            parameters: DataHolder,
            context: TaskExecutionContext,
        ): Flow<TaskStreamData>

        override fun canExecute(task: Task, context: TaskExecutionContext): Boolean = task is LLMPromptTask

        override suspend fun execute(task: Task, parameters: DataHolder, context: TaskExecutionContext): Flow<TaskStreamData> {
            require(task is LLMPromptTask) { "Task ${task.id()} is not an LLM prompt task" }
            return doExecute(task, parameters, context)
        }

        /**
         * Fills the parameters into the task's messages, then drops the oldest non-system messages
         * (never the last one) while the chat exceeds the token limit.
         */
        protected suspend fun prepareChat(task: LLMPromptTask, parameters: DataHolder, trimInfo: TrimInfo): List<LLMChatMessage> {
            val messages = task.messages.mapTo(ArrayList()) { message ->
                val content = parameters.entries.fold(message.content) { text, (key, value) -> text.replace("{{$key}}", value.toString()) }
                LLMChatMessage(message.role, content)
            }
            while (trimInfo.tokenCounter.count(messages.toLLMChat()) > trimInfo.tokenLimit) {
                val oldest = messages.indexOfFirst { it.role != LLMChatRole.System }
                if (oldest !in 0 until messages.lastIndex) break
                messages.removeAt(oldest)
            }
            return messages
        }
    }
}
