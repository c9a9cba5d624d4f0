package ai.grazie.tasks.engine

import ai.grazie.model.task.Task
import ai.grazie.model.task.id
import ai.grazie.model.task.id.TaskID

/**
 * The tasks known to the engine.
 */
class TasksRegistry(val tasks: List<Task>) {
    /**
     * Linear search; with duplicate ids the first task wins.
     */
    fun get(id: TaskID): Task? = tasks.find { it.id() == id }
}
