// Stand-in for the Grazie platform library (ai.grazie.model.task.roster): the ids of the available tasks.
package ai.grazie.model.task.roster

import ai.grazie.model.task.id.TaskID

data class TasksRoster(val ids: Set<TaskID>) {
    companion object {
        fun of(ids: Set<TaskID>) = TasksRoster(ids)
    }
}
