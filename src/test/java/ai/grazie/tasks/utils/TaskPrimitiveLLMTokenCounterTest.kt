/*
 * Pins the counts of TaskPrimitiveLLMTokenCounter for chats, function and tool settings, stream
 * chunks and completion context. Every expected figure fits one token per started three
 * characters; for example, abcdefg (7 characters) gives 3.
 */
package ai.grazie.tasks.utils

import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.model.llm.chat.function.LLMFunction
import ai.grazie.model.llm.chat.function.LLMFunctionCall
import ai.grazie.model.llm.chat.function.LLMFunctionParameters
import ai.grazie.model.llm.chat.function.LLMSchema
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatAssistantMessage
import ai.grazie.model.llm.chat.v5.LLMChatMediaMessage
import ai.grazie.model.llm.chat.v5.LLMChatMessage
import ai.grazie.model.llm.data.stream.LLMStreamFunctionCall
import ai.grazie.model.llm.data.stream.LLMStreamMetaData
import ai.grazie.model.llm.data.stream.LLMStreamReasoningData
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.data.stream.LLMStreamToolCall
import ai.grazie.model.llm.parameters.LLMConfig
import ai.grazie.model.llm.utils.FUNCTIONS
import ai.grazie.model.llm.utils.FUNCTION_CALL
import ai.grazie.utils.attributes.Attributes
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class TaskPrimitiveLLMTokenCounterTest {
    private val counter = TaskPrimitiveLLMTokenCounter()

    // "abcdef" + "User": 2 + 2; "abc" + "Assistant" + "fn" + "{}": 1 + 3 + 1 + 1
    private val chat = LLMChat(
        listOf(
            LLMChatMessage(LLMChatRole.User, "abcdef"),
            LLMChatAssistantMessage("abc", LLMChatAssistantMessage.FunctionCall("fn", "{}")),
        )
    )

    // "get" + "gets" + "{}": 1 + 2 + 1
    private val function = LLMFunction("get", "gets", LLMFunctionParameters(LLMSchema("{}")))

    @Test
    fun `counts context tokens with functions and tools`() = runBlocking {
        val attributes = Attributes(mapOf(FUNCTIONS to listOf(function), FUNCTION_CALL to LLMFunctionCall.Named("get")))
        // 10 is the chat, 4 is the one function, and 1 is the forced call's name, get.
        assertEquals(10 + 4 + 1, counter.countContextTokens(chat, attributes))

        val config = LLMConfig(
            LLMConfig.FunctionConfig(listOf(function), "get"),
            LLMConfig.ToolConfig(listOf(function), LLMConfig.ToolChoice("get")),
        )
        // The config form counts functions and tools separately: the function gives 4 and the name
        // get gives 1, then the tool gives 4 and the tool choice get gives 1.
        assertEquals(10 + 4 + 1 + 4 + 1, counter.countContextTokens(chat, config))
        // A call mode of auto adds nothing; counted as text, its four characters would add 2.
        assertEquals(10 + 4, counter.countContextTokens(chat, LLMConfig(LLMConfig.FunctionConfig(listOf(function), "auto"))))
    }

    @Test
    fun `counts generation and completion tokens`() = runBlocking {
        // Metadata and reasoning chunks count 0, while text, function-call and tool-call chunks
        // count their text.
        assertEquals(
            listOf(2, 1, 3, 0, 0),
            listOf(LLMStreamText("abcd"), LLMStreamFunctionCall("abc"), LLMStreamToolCall("abcdefg"), LLMStreamMetaData, LLMStreamReasoningData)
                .map { counter.countGenerationTokens(it) },
        )
        // The prefix abc gives 1 and the suffix abcd gives 2; the null third argument adds
        // nothing.
        assertEquals(1 + 2, counter.countCompletionContextTokens("abc", "abcd", null))
    }

    @Test
    fun `refuses media messages`() = runBlocking {
        // Media messages are refused with IllegalArgumentException rather than counted as text.
        val error = assertFailsWith<IllegalArgumentException> { counter.count(LLMChatMediaMessage(LLMChatRole.User, "image")) }
        assertEquals("Multimedia messages are not supported.", error.message)
    }
}
