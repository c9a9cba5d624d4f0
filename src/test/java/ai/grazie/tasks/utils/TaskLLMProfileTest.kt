/*
 * Checks both ways of building a TaskLLMProfile: from a gateway DTO, whose strings are mapped to a
 * type, features and roles, and from explicit values, which describe a chat-only profile.
 */
package ai.grazie.tasks.utils

import ai.grazie.model.llm.LLMType
import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.model.llm.profile.LLMFeature
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.dto.v3.LLMProfileDTO
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.mpp.RootDataLoader
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertSame

class TaskLLMProfileTest {
    private val temperature = Attributes.Key("temperature")
    private val counter = TaskPrimitiveLLMTokenCounter()

    @Test
    fun `profile from a dto`() = runBlocking {
        // Lower-case names in the DTO, such as anthropic, Chat and system, come out as
        // LLMType.Anthropic, LLMFeature values and LLMChatRole values.
        val profile = TaskLLMProfile(
            LLMProfileDTO(
                LLMProfileID("p"), "anthropic", listOf("Chat", "Completion"),
                LLMProfileDTO.ChatDefinition(listOf("system", "user"), listOf(temperature)),
                LLMProfileDTO.CompletionDefinition(listOf(Attributes.Key("suffix"))),
                contextLimit = 100, maxOutputTokens = 10, deprecated = true,
            ),
            counter,
        )
        assertEquals(LLMType.Anthropic, profile.type)
        assertEquals(listOf(LLMFeature.Chat, LLMFeature.Completion), profile.features)
        assertEquals(setOf(LLMChatRole.System, LLMChatRole.User), profile.featureDefinitions.chatDefinition.roleDefinition.supportedRoles)
        assertEquals(setOf(temperature), profile.featureDefinitions.chatDefinition.configuration.supportedParameters)
        assertEquals(setOf(Attributes.Key("suffix")), profile.featureDefinitions.completionDefinition.configuration.supportedParameters)
        assertEquals(100 to 10, profile.metadata.contextLimit to profile.metadata.maxOutputTokens)
        assertEquals(true, profile.deprecated)
        // Loading the token counter through a RootDataLoader hands back the very instance that was
        // passed in.
        assertSame(counter, profile.metadata.tokenCounter.load(RootDataLoader()))

        // An unknown provider name maps to LLMType.Unknown rather than failing, and a DTO with no
        // chat definition has no roles.
        val bare = TaskLLMProfile(LLMProfileDTO(LLMProfileID("q"), "nobody"), counter)
        assertEquals(LLMType.Unknown, bare.type)
        assertEquals(emptySet(), bare.featureDefinitions.chatDefinition.roleDefinition.supportedRoles)
        // Missing limits in a DTO become Int.MAX_VALUE for both the context and the output.
        assertEquals(Int.MAX_VALUE to Int.MAX_VALUE, bare.metadata.contextLimit to bare.metadata.maxOutputTokens)
    }

    @Test
    fun `profile from explicit values`() = runBlocking {
        // The explicit constructor takes the id, type, context limit, roles, chat parameters and
        // counter.
        val profile = TaskLLMProfile(LLMProfileID("p"), LLMType.OpenAI, 50, setOf(LLMChatRole.User), setOf(temperature), counter)
        // Only Chat is listed, and completion takes no parameters.
        assertEquals(listOf(LLMFeature.Chat), profile.features)
        assertEquals(setOf(LLMChatRole.User), profile.featureDefinitions.chatDefinition.roleDefinition.supportedRoles)
        assertEquals(setOf(temperature), profile.featureDefinitions.chatDefinition.configuration.supportedParameters)
        assertEquals(emptySet(), profile.featureDefinitions.completionDefinition.configuration.supportedParameters)
        // Unlike the DTO path, a missing output limit stays null here.
        assertEquals(50 to null, profile.metadata.contextLimit to profile.metadata.maxOutputTokens)
        assertSame(counter, profile.metadata.tokenCounter.load(RootDataLoader()))
    }
}
