// Stand-in for the Grazie platform library (ai.grazie.model.task): tasks and the tasks service.
package ai.grazie.model.task

import ai.grazie.model.task.data.v3.TaskStreamData
import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.roster.TasksRoster
import ai.grazie.utils.data.DataHolder
import kotlinx.coroutines.flow.Flow

open class Task(val name: TaskName, val tag: TaskTag = TaskTag.default, val hidden: Boolean = false)

fun Task.id(): TaskID = TaskID(name, tag)

enum class TaskEnvironment { Production, Development }

/**
 * A hidden task is hidden in the production environment only.
 */
fun Task.isHidden(env: TaskEnvironment): Boolean = hidden && env == TaskEnvironment.Production

interface SuspendableTasksService {
    suspend fun roster(): TasksRoster

    suspend fun execute(taskName: TaskName, taskTag: TaskTag?, parameters: DataHolder): Flow<TaskStreamData>
}
