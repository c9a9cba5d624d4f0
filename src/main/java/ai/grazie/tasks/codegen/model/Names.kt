package ai.grazie.tasks.codegen.model

/**
 * Converts a task name such as `explain-code` to `ExplainCode`.
 */
fun toCamelCase(name: String): String =
    name.split('-', '_', ' ').joinToString("") { part -> part.replaceFirstChar { it.uppercaseChar() } }
