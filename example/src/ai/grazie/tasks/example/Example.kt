/*
 * Runs a sample end to end. It builds OpenAPI specs from a task library directory and prints them,
 * then wires a gateway client, its LLM profiles, a registry of three prompt tasks and an execution
 * context into a TasksClient. Finally it prints the client's roster and runs one task. Profiles
 * must come from the gateway before the engine provider and context that use them can be built.
 */
package ai.grazie.tasks.example

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.llm.task.prompts.common.LLMPromptTask
import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.model.llm.chat.v5.LLMChatMessage
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.dto.v3.LLMProfileDTO
import ai.grazie.model.task.TaskEnvironment
import ai.grazie.model.task.engine.TaskExecutionContext
import ai.grazie.model.task.id.TaskName
import ai.grazie.tasks.codegen.resources.OpenApiSchemaBuilder
import ai.grazie.tasks.codegen.resources.TasksLibraryAdapter
import ai.grazie.tasks.core.engine.RootDataLoaderContextParam
import ai.grazie.tasks.core.engine.TasksLLMServiceProviderParam
import ai.grazie.tasks.engine.DryRunExecutor
import ai.grazie.tasks.engine.TasksEngineLLMServiceProviderImpl
import ai.grazie.tasks.engine.TasksEnvironmentParam
import ai.grazie.tasks.engine.TasksExecutorContextParam
import ai.grazie.tasks.engine.TasksRegistry
import ai.grazie.tasks.engine.TasksRegistryContextParam
import ai.grazie.tasks.utils.TaskLLMProfile
import ai.grazie.tasks.utils.TaskPrimitiveLLMTokenCounter
import ai.grazie.tasks.utils.TasksClient
import ai.grazie.tasks.utils.TasksLlmServiceProviderImpl
import ai.grazie.utils.data.DataHolder
import ai.grazie.utils.mpp.RootDataLoader
import io.swagger.v3.core.util.Yaml31
import java.nio.file.Path
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.runBlocking

/**
 * runBlocking keeps main alive until the suspending collect at the end returns.
 */
fun main() = runBlocking {
    // OpenAPI specs of the sample tasks library beside this example.
    val library = OpenApiSchemaBuilder(TasksLibraryAdapter(Path.of("example/tasks"), "_shared")).build()
    // Each spec is printed as pretty YAML by the swagger Yaml31 mapper.
    library.specs.forEach { println(Yaml31.pretty(it)) }
    // Only the map's keys are printed, not the schemas themselves.
    println("shared schemas: ${library.sharedSchemas.keys}")

    // The engine over the API gateway (here its in-process stand-in).
    val chat = LLMProfileDTO(LLMProfileID("openai-chat"), "openai", listOf("Chat"), contextLimit = 1000)
    // No contextLimit is given here, unlike chat's 1000, so the constructor default applies.
    val completion = LLMProfileDTO(LLMProfileID("openai-completion"), "openai", listOf("Completion"))
    val gateway = SuspendableAPIGatewayClient(listOf(chat, completion))
    // Each gateway profile is wrapped with a primitive token counter, and this list feeds the
    // engine provider.
    val profiles = gateway.llm().profilesV3().map { TaskLLMProfile(it, TaskPrimitiveLLMTokenCounter()) }
    val engineProvider = TasksEngineLLMServiceProviderImpl(gateway, profiles)

    // The {{language}} and {{code}} names in these templates match the keys of the DataHolder
    // given to execute below, and "review-code" alone sets hidden.
    val registry = TasksRegistry(
        listOf(
            LLMPromptTask(
                TaskName("explain-code"), chat.id,
                listOf(LLMChatMessage(LLMChatRole.System, "You explain {{language}} code."), LLMChatMessage(LLMChatRole.User, "Explain: {{code}}")),
            ),
            LLMPromptTask(TaskName("complete-code"), completion.id, listOf(LLMChatMessage(LLMChatRole.User, "{{code}}"))),
            LLMPromptTask(TaskName("review-code"), chat.id, listOf(LLMChatMessage(LLMChatRole.User, "Review: {{code}}")), hidden = true),
        )
    )
    // The LLM provider receives profilesV3 as a function reference rather than an already fetched
    // list.
    val client = TasksClient(
        TaskExecutionContext(
            mapOf(
                TasksRegistryContextParam to registry,
                TasksExecutorContextParam to DryRunExecutor,
                TasksEnvironmentParam to TaskEnvironment.Production,
                TasksLLMServiceProviderParam to TasksLlmServiceProviderImpl(engineProvider::profilesV3, engineProvider),
                RootDataLoaderContextParam to RootDataLoader(),
            )
        )
    )

    println("roster: ${client.roster().ids}")
    // collect() with no action drains the flow so the task runs, and its emitted values are
    // discarded.
    client.execute(TaskName("explain-code"), null, DataHolder(mapOf("language" to "Kotlin", "code" to "fun f() = 1"))).collect()
}
