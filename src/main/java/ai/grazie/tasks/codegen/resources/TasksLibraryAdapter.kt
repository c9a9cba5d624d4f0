package ai.grazie.tasks.codegen.resources

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory

import io.swagger.v3.oas.models.OpenAPI

import java.net.URI
import java.nio.file.Files
import java.nio.file.Path

import kotlin.io.path.name
import kotlin.io.path.readText

/**
 * Task description read from a `task.yaml` file; the task's parameters JSON schema lies beside it.
 */
internal data class TaskInfo(
    val name: String,
    val description: String,
    val parametersPath: Path,
    val experimental: Boolean = false,
    val hidden: Boolean = false,
    val deprecated: Boolean = false,
    val deprecationMessage: String? = null,
    val chat: Boolean = false,
)

/**
 * OpenAPI specs of a tasks library, one per task version, and the shared schemas (file name to content) they refer to.
 */
internal class OpenApiLibrary(
    val specs: List<OpenAPI>,
    val sharedSchemas: Map<String, ByteArray>,
)

/**
 * A tasks library folder: each task folder holds `task.yaml` and `parameters.json`,
 * shared schemas lie in the [sharedSchemasPrefix] folder.
 */
internal class TasksLibraryAdapter(
    root: Path,
    val sharedSchemasPrefix: String? = null,
) {
    companion object {
        const val TASK_FILE = "task.yaml"
        const val PARAMETERS_FILE = "parameters.json"
    }

    /**
     * Normalized absolute root, so relativized paths have no `..` or symlink-free mismatch from
     * relative input.
     */
    private val root = root.toAbsolutePath().normalize()

    /**
     * `toUri` on an existing folder ends with '/', which `relativize` needs to strip the root.
     */
    val rootUri: URI = this.root.toUri()
    private val mapper = ObjectMapper(YAMLFactory())

    fun walkTasks(action: (TaskInfo) -> Unit) {
        // Sorted paths make processing order stable, so `v1` is seen before `v2`; `use` closes the
        // walk stream.
        val taskFiles = Files.walk(root).use { paths -> paths.filter { it.name == TASK_FILE }.sorted().toList() }
        taskFiles.forEach { taskFile ->
            val node = mapper.readTree(taskFile.readText())
            // Missing keys give "" for text and false for flags; only `deprecationMessage` stays
            // null when absent.
            action(
                TaskInfo(
                    name = node.path("name").asText(),
                    description = node.path("description").asText(),
                    parametersPath = taskFile.resolveSibling(PARAMETERS_FILE),
                    experimental = node.path("experimental").asBoolean(),
                    hidden = node.path("hidden").asBoolean(),
                    deprecated = node.path("deprecated").asBoolean(),
                    deprecationMessage = node.get("deprecationMessage")?.asText(),
                    chat = node.path("chat").asBoolean(),
                )
            )
        }
    }
}
