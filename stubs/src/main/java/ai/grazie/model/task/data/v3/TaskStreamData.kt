// Stand-in for the Grazie platform library (ai.grazie.model.task.data.v3): a piece of a task's output.
package ai.grazie.model.task.data.v3

data class TaskStreamData(val content: String)
