/*
 * Checks the engine's gateway-backed LLM provider against the stub gateway, which answers from its
 * input, and checks the parameter and library error helpers.
 */
package ai.grazie.tasks.engine

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatMessage
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.dto.v3.LLMProfileDTO
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.tasks.utils.TaskLLMProfile
import ai.grazie.tasks.utils.TaskPrimitiveLLMTokenCounter
import ai.grazie.utils.attributes.Attributes
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class TasksEngineTest {
    @Test
    fun `gateway provider serves the profile's chat, completion and embeddings`() = runBlocking {
        val dtos = listOf(LLMProfileDTO(LLMProfileID("p"), features = listOf("Chat")))
        val gateway = SuspendableAPIGatewayClient(dtos)
        // Wraps each DTO as a TaskLLMProfile; profilesV3 returns the DTOs it was given.
        val provider = TasksEngineLLMServiceProviderImpl(gateway, dtos.map { TaskLLMProfile(it, TaskPrimitiveLLMTokenCounter()) })
        assertEquals(dtos, provider.profilesV3())

        val service = provider.service(provider.profiles.single())
        val prompt = LLMPromptID("test")
        val chat = LLMChat(listOf(LLMChatMessage(LLMChatRole.User, "hi"), LLMChatMessage(LLMChatRole.User, "how are you")))
        // The stub gateway answers a chat with its last message, so the first user message does
        // not appear.
        assertEquals(listOf(LLMStreamText("how are you")), service.chat(prompt, chat, Attributes()).toList())
        assertEquals(listOf(LLMStreamText("fun f() = 1")), service.complete(prompt, "fun f(", ") = 1", Attributes()).toList())
        // The stub embeds each text as its length and word count: "two wds" gives 7 and 2, and
        // "ab" gives 2 and 1.
        assertEquals(listOf(listOf(7.0, 2.0), listOf(2.0, 1.0)), service.embed(listOf("two wds", "ab"), Attributes()).map { it.values.toList() })
        // The single-text embed is deprecated, yet it returns the same vector as the batch call
        // does for "ab".
        @Suppress("DEPRECATION")
        assertEquals(listOf(2.0, 1.0), service.embed("ab", Attributes()).values.toList())
    }

    @Test
    fun `parameter and library errors`() {
        requireOrTaskParametersError(true) { "unused" }
        assertEquals("bad value", assertFailsWith<TaskParametersException> { requireOrTaskParametersError(false) { "bad value" } }.message)
        // TaskLibraryException is accepted as a TaskEngineClientException, so it can be caught
        // through that type.
        assertEquals("broken", assertFailsWith<TaskEngineClientException> { throw TaskLibraryException("broken") }.message)
    }
}
