// Stand-in for the Grazie platform library (ai.grazie.model.task.id): task identifiers.
package ai.grazie.model.task.id

data class TaskName(val value: String) {
    override fun toString() = value
}

data class TaskTag(val value: String) {
    override fun toString() = value

    companion object {
        val default = TaskTag("default")
    }
}

data class TaskID(val name: TaskName, val tag: TaskTag) {
    override fun toString() = "$name:$tag"
}
