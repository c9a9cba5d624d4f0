// Stand-in for the Grazie platform library (ai.grazie.model.llm.tokens): counts the tokens of LLM calls.
package ai.grazie.model.llm.tokens

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatMessage
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.parameters.LLMConfig
import ai.grazie.model.nlp.encoder.TokenCounter
import ai.grazie.utils.attributes.Attributes

abstract class LLMTokenCounter(private val counter: TokenCounter, private val adjuster: Adjuster) {
    /**
     * Tokens added to each message and to each chat beside their texts.
     */
    class Adjuster(val message: (LLMChatMessage) -> Int, val chat: (LLMChat) -> Int)

    abstract suspend fun countContextTokens(chat: LLMChat, parameters: Attributes): Int

    abstract suspend fun countContextTokens(chat: LLMChat, parameters: LLMConfig): Int

    abstract suspend fun countGenerationTokens(data: LLMStreamData): Int

    abstract suspend fun countCompletionContextTokens(prefix: String, suffix: String, parameters: LLMConfig?): Int

    abstract suspend fun count(message: LLMChatMessage): Int

    fun count(text: String?): Int = text?.let { counter.count(it) } ?: 0

    suspend fun count(chat: LLMChat): Int =
        chat.messages.sumOf { count(it) + adjuster.message(it) } + adjuster.chat(chat)
}
