/*
 * Builds the chat a prompt task would send and prints it, along with the parameters, as JSON to
 * standard output instead of calling the model. The chat is trimmed using the task profile's trim
 * info, and the returned flow is empty.
 */
package ai.grazie.tasks.engine

import ai.grazie.llm.task.prompts.common.LLMPromptTask
import ai.grazie.llm.task.prompts.common.utils.toLLMChat
import ai.grazie.llm.task.prompts.common.utils.trimming.getTrimInfo
import ai.grazie.model.task.data.v3.TaskStreamData
import ai.grazie.model.task.engine.TaskExecutionContext
import ai.grazie.model.task.engine.getChatServiceOrFail
import ai.grazie.tasks.core.engine.RootDataLoaderContextParam
import ai.grazie.tasks.core.engine.TasksLLMServiceProviderParam
import ai.grazie.utils.data.DataHolder
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

object DryRunExecutor : LLMPromptTask.Executor() {
    override suspend fun doExecute(
        task: LLMPromptTask,
        parameters: DataHolder,
        context: TaskExecutionContext,
    ): Flow<TaskStreamData> {
        val llmServiceProvider = TasksLLMServiceProviderParam.getLlmServiceProvider(context)
        val chatService = llmServiceProvider.getChatServiceOrFail(task.profileID)

        // The chat service is used here only for its profile, whose trim info, together with the
        // root data loader, controls how prepareChat trims the chat.
        val trimInfo = chatService.profile.getTrimInfo(RootDataLoaderContextParam.getRootDataLoader(context))

        val chat = prepareChat(task, parameters, trimInfo)
        println(JSON.string(chat.toLLMChat()))
        println(JSON.string(parameters))

        // No stream data is emitted, so a caller collecting the result receives nothing.
        return emptyFlow()
    }
}
