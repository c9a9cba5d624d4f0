/*
 * Runs TasksClient against a TaskExecutionContext wired with a registry, DryRunExecutor, the
 * production environment, an LLM provider over the stub gateway, and a root data loader. The
 * gateway knows one chat profile and one completion-only profile. The tasks cover a chat prompt, a
 * hidden prompt, a completion prompt and a plain task.
 */
package ai.grazie.tasks.utils

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.llm.task.prompts.common.LLMPromptTask
import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.model.llm.chat.v5.LLMChatMessage
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.dto.v3.LLMProfileDTO
import ai.grazie.model.task.Task
import ai.grazie.model.task.TaskEnvironment
import ai.grazie.model.task.engine.TaskExecutionContext
import ai.grazie.model.task.id
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.roster.TasksRoster
import ai.grazie.tasks.core.engine.RootDataLoaderContextParam
import ai.grazie.tasks.core.engine.TasksLLMServiceProviderParam
import ai.grazie.tasks.engine.DryRunExecutor
import ai.grazie.tasks.engine.TasksEngineLLMServiceProviderImpl
import ai.grazie.tasks.engine.TasksEnvironmentParam
import ai.grazie.tasks.engine.TasksExecutorContextParam
import ai.grazie.tasks.engine.TasksRegistry
import ai.grazie.tasks.engine.TasksRegistryContextParam
import ai.grazie.utils.data.DataHolder
import ai.grazie.utils.mpp.RootDataLoader
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

class TasksClientTest {
    /**
     * With this contextLimit of 20, the execute test expects the explain chat to be trimmed by one
     * message.
     */
    private val chat = LLMProfileDTO(LLMProfileID("chat"), "openai", listOf("Chat"), contextLimit = 20)
    /**
     * This profile is completion-only and has no chat service, which both the execute failure and
     * the provider test check.
     */
    private val completion = LLMProfileDTO(LLMProfileID("completion"), features = listOf("Completion"))
    private val gateway = SuspendableAPIGatewayClient(listOf(chat, completion))
    private val engineProvider = TasksEngineLLMServiceProviderImpl(
        gateway, runBlocking { gateway.llm().profilesV3() }.map { TaskLLMProfile(it, TaskPrimitiveLLMTokenCounter()) },
    )
    /**
     * The high-level provider takes the engine provider's profile-list function and the engine
     * provider itself.
     */
    private val provider = TasksLlmServiceProviderImpl(engineProvider::profilesV3, engineProvider)

    /**
     * Of these three messages, the middle user message is the one that trimming drops, and
     * {{code}} is filled from the parameters.
     */
    private val explain = LLMPromptTask(
        TaskName("explain"), chat.id,
        listOf(LLMChatMessage(LLMChatRole.System, "Explain code."), LLMChatMessage(LLMChatRole.User, "An earlier question"), LLMChatMessage(LLMChatRole.User, "Explain {{code}}")),
    )
    private val secret = LLMPromptTask(TaskName("secret"), chat.id, listOf(LLMChatMessage(LLMChatRole.User, "{{code}}")), hidden = true)
    private val complete = LLMPromptTask(TaskName("complete"), completion.id, listOf(LLMChatMessage(LLMChatRole.User, "{{code}}")))

    private val client = TasksClient(
        TaskExecutionContext(
            mapOf(
                TasksRegistryContextParam to TasksRegistry(listOf(explain, secret, complete, Task(TaskName("plain")))),
                TasksExecutorContextParam to DryRunExecutor,
                TasksEnvironmentParam to TaskEnvironment.Production,
                TasksLLMServiceProviderParam to provider,
                RootDataLoaderContextParam to RootDataLoader(),
            )
        )
    )
    private val parameters = DataHolder(mapOf("code" to "fun f() = 1"))

    @Test
    fun `roster skips hidden tasks and tasks the executor cannot execute`() = runBlocking {
        assertEquals(TasksRoster.of(setOf(explain.id(), complete.id())), client.roster())
    }

    @Test
    fun `execute prints the trimmed chat with the parameters filled in`() = runBlocking {
        val out = ByteArrayOutputStream()
        val stdout = System.out
        // Standard output is swapped for a buffer to capture what the dry run prints, and it is
        // restored in finally even if execute throws.
        System.setOut(PrintStream(out, true))
        try {
            // The dry run emits no stream data; its output is the chat as JSON, then the
            // parameters as JSON on the next line.
            assertEquals(emptyList(), client.execute(TaskName("explain"), null, parameters).toList())
        } finally {
            System.setOut(stdout)
        }
        assertEquals(
            """{"messages":[{"role":"System","content":"Explain code."},{"role":"User","content":"Explain fun f() = 1"}]}""" +
                "\n" + """{"code":"fun f() = 1"}""",
            out.toString().trim(),
        )
    }

    @Test
    fun `execute fails for an absent task and for a profile without chat`() = runBlocking {
        // The id includes the default tag, and both failures are thrown by the execute call
        // itself, before any flow is collected.
        assertEquals(
            "Task absent:default is absent in the registry.",
            assertFailsWith<IllegalStateException> { client.execute(TaskName("absent"), null, parameters) }.message,
        )
        assertEquals(
            "Profile completion has no chat service",
            assertFailsWith<IllegalStateException> { client.execute(TaskName("complete"), null, parameters) }.message,
        )
    }

    @Test
    fun `llm service provider gives profiles and chat services of chat profiles only`() = runBlocking {
        assertEquals(chat.id, provider.getProfile(chat.id)?.id)
        assertEquals(chat.id, provider.getChatService(chat.id)?.profile?.id)
        // The completion profile exists but yields no chat service, and it is left out of the set
        // of chat profiles.
        assertNull(provider.getChatService(completion.id))
        assertEquals(setOf(chat.id), provider.profilesWithChatSupport())
    }
}
