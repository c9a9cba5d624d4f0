package ai.grazie.tasks.utils

import ai.grazie.model.task.SuspendableTasksService
import ai.grazie.model.task.Task
import ai.grazie.model.task.data.v3.TaskStreamData
import ai.grazie.model.task.engine.TaskExecutionContext
import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.id
import ai.grazie.model.task.isHidden
import ai.grazie.model.task.roster.TasksRoster
import ai.grazie.tasks.engine.TasksEnvironmentParam
import ai.grazie.tasks.engine.TasksExecutorContextParam
import ai.grazie.tasks.engine.TasksRegistryContextParam
import ai.grazie.utils.data.DataHolder
import ai.grazie.utils.mpp.LoggerFactory
import ai.grazie.utils.mpp.create

import kotlinx.coroutines.flow.Flow

private val logger = LoggerFactory.create(TasksClient::class)


/**
 * A wrapper around tasks engine (task registry, executor) that provides access to tasks.
 */
class TasksClient(private val context: TaskExecutionContext) : SuspendableTasksService {

    /**
     * Returns a list of tasks that can be executed by the current task environment in the current context.
     *
     * Logically speaking, "available tasks" are guaranteed to be executable within a given task execution context.
     *
     * @return list of available tasks
     */
    suspend fun availableTasks(): List<Task> {
        val registry = TasksRegistryContextParam.getRegistry(context)
        // The environment and executor are fetched again for each task inside the filter.
        return registry.tasks.filter { task ->
            // skipping hidden tasks and tasks that cannot be executed with supplied task execution context
            !task.isHidden(TasksEnvironmentParam.getEnv(context)) &&
                TasksExecutorContextParam.getExecutor(context).canExecute(task, context)
        }
    }

    /**
     * @see availableTasks
     *
     * @return roster of available tasks
     */
    override suspend fun roster(): TasksRoster {
        // Converting to a set collapses tasks that share the same id into one roster entry.
        val availableTasks = availableTasks().map { it.id() }.toSet()
        return TasksRoster.of(availableTasks)
    }

    override suspend fun execute(taskName: TaskName, taskTag: TaskTag?, parameters: DataHolder): Flow<TaskStreamData> {
        // A null tag falls back to TaskTag.default, so the lookup key matches the default-tagged
        // entry in the registry.
        val id = TaskID(taskName, taskTag ?: TaskTag.default)
        val registry = TasksRegistryContextParam.getRegistry(context)

        // A missing id throws IllegalStateException before anything is logged, rather than
        // returning an empty flow.
        val task = registry.get(id) ?: error("Task $id is absent in the registry.")

        logger.info { "Executing task ${task.id()}" }

        // No hidden or canExecute check is made here; any registered task is handed to the
        // executor.
        return TasksExecutorContextParam.getExecutor(context).execute(task, parameters, context)
    }
}
