/*
 * Context keys for the tasks LLM service provider and the root data loader; each getter reads from
 * the given context the value stored under its own object.
 */
package ai.grazie.tasks.core.engine

import ai.grazie.model.task.engine.TaskExecutionContext
import ai.grazie.tasks.core.TasksLLMServiceProvider
import ai.grazie.utils.mpp.RootDataLoader

object TasksLLMServiceProviderParam : TaskExecutionContext.Param<TasksLLMServiceProvider> {
    fun getLlmServiceProvider(context: TaskExecutionContext): TasksLLMServiceProvider = context[this]
}

object RootDataLoaderContextParam : TaskExecutionContext.Param<RootDataLoader> {
    fun getRootDataLoader(context: TaskExecutionContext): RootDataLoader = context[this]
}
