/*
 * Context keys for the task registry, the task executor and the task environment; each object is
 * the typed key, and its getter reads the value stored under that object from the given context.
 */
package ai.grazie.tasks.engine

import ai.grazie.model.task.TaskEnvironment
import ai.grazie.model.task.engine.TaskExecutionContext
import ai.grazie.model.task.engine.TaskExecutor

object TasksRegistryContextParam : TaskExecutionContext.Param<TasksRegistry> {
    fun getRegistry(context: TaskExecutionContext): TasksRegistry = context[this]
}

object TasksExecutorContextParam : TaskExecutionContext.Param<TaskExecutor> {
    fun getExecutor(context: TaskExecutionContext): TaskExecutor = context[this]
}

object TasksEnvironmentParam : TaskExecutionContext.Param<TaskEnvironment> {
    fun getEnv(context: TaskExecutionContext): TaskEnvironment = context[this]
}
