/*
 * Estimates LLM token usage by passing each text piece of a request or response to a base
 * TokenCounter and summing the results. By default that counter is TaskPrimitiveTokenCounter. Chat
 * messages, function and tool definitions, forced call names and streamed chunks are each broken
 * into their strings before counting. Nullable fields are passed straight to the inherited count
 * overloads.
 */
package ai.grazie.tasks.utils

import ai.grazie.llm.utils.toFunctionCall
import ai.grazie.model.llm.chat.function.LLMFunctionCall
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatAssistantMessage
import ai.grazie.model.llm.chat.v5.LLMChatMediaMessage
import ai.grazie.model.llm.chat.v5.LLMChatMessage
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamFunctionCall
import ai.grazie.model.llm.data.stream.LLMStreamMetaData
import ai.grazie.model.llm.data.stream.LLMStreamReasoningData
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.data.stream.LLMStreamToolCall
import ai.grazie.model.llm.parameters.LLMConfig
import ai.grazie.model.llm.tokens.LLMTokenCounter
import ai.grazie.model.llm.utils.getFunctionCall
import ai.grazie.model.llm.utils.getFunctions
import ai.grazie.model.nlp.encoder.TokenCounter
import ai.grazie.utils.attributes.Attributes

internal class TaskPrimitiveLLMTokenCounter(counter: TokenCounter = TaskPrimitiveTokenCounter()) :
    LLMTokenCounter(counter, LLMTokenCounter.Adjuster({ 0 }, { 0 })) {
    // Context cost is the chat plus whatever function definitions and forced call the attributes
    // carry.
    override suspend fun countContextTokens(chat: LLMChat, parameters: Attributes): Int {
        return count(chat) + count(parameters)
    }

    override suspend fun countContextTokens(chat: LLMChat, parameters: LLMConfig): Int {
        return count(chat) + count(parameters)
    }

    private fun count(parameters: Attributes): Int {
        var tokens = 0
        // Each function adds its name, description and schema text; with the default counter, a
        // 9-character name and a 30-character description give 3 + 10 = 13.
        getFunctions(parameters)?.forEach { tokens += count(it.name) + count(it.description) + count(it.parameters?.schema?.content) }
        // Only a Named call contributes its function name; any other call kind passes null.
        getFunctionCall(parameters)?.let { tokens += count((it as? LLMFunctionCall.Named)?.functionName) }
        return tokens
    }

    private fun count(parameters: LLMConfig): Int {
        var tokens = 0

        // Functions and tools are counted the same way, and when both are configured both are
        // added.
        parameters.functionConfig?.functions?.forEach {
            tokens += count(it.name) + count(it.description) + count(it.parameters?.schema?.content)
        }

        parameters.functionConfig?.functionCall?.toFunctionCall()?.let {
            tokens += count((it as? LLMFunctionCall.Named)?.functionName)
        }

        parameters.toolConfig?.tools?.forEach {
            tokens += count(it.name) + count(it.description) + count(it.parameters?.schema?.content)
        }

        // Only the tool choice's named value is counted.
        parameters.toolConfig?.toolChoice?.let {
            tokens += count(it.named)
        }

        return tokens
    }

    override suspend fun countGenerationTokens(data: LLMStreamData): Int {
        // Text, function-call and tool-call chunks are counted by their content; metadata and
        // reasoning chunks add 0.
        return when (data) {
            is LLMStreamFunctionCall -> count(data.content)
            is LLMStreamMetaData -> 0
            is LLMStreamText -> count(data.content)
            is LLMStreamToolCall -> count(data.content)
            is LLMStreamReasoningData -> 0
        }
    }

    override suspend fun countCompletionContextTokens(prefix: String, suffix: String, parameters: LLMConfig?): Int {
        // The parameters are ignored here; only prefix and suffix text is counted.
        return count(prefix) + count(suffix)
    }

    override suspend fun count(message: LLMChatMessage): Int {
        // A media message makes require throw IllegalArgumentException instead of returning a
        // count.
        require(message !is LLMChatMediaMessage) { "Multimedia messages are not supported." }

        var tokens = 0
        tokens += count(message.content)
        // The role name is counted as plain text alongside the content.
        tokens += count(message.role.name)

        // Assistant messages also pay for the function call's name and its content.
        if (message is LLMChatAssistantMessage) {
            tokens += count(message.functionCall?.functionName)
            tokens += count(message.functionCall?.content)
        }

        return tokens
    }
}
