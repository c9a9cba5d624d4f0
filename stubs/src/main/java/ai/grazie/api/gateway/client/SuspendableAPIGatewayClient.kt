// Stand-in for the API gateway server's client: answers in-process, from its input, for the profiles it was made with.
package ai.grazie.api.gateway.client

import ai.grazie.emb.DoubleTextEmbedding
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.dto.v3.LLMProfileDTO
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class SuspendableAPIGatewayClient(private val profiles: List<LLMProfileDTO>) {
    fun llm() = LLM()

    inner class LLM {
        suspend fun profilesV3(): List<LLMProfileDTO> = profiles

        fun v7() = V7()

        /**
         * Embeds each text as its length and its number of words.
         */
        suspend fun embedV2(texts: List<String>, profile: LLMProfileID, parameters: Attributes): List<DoubleTextEmbedding> {
            requireKnown(profile)
            return texts.map { DoubleTextEmbedding(doubleArrayOf(it.length.toDouble(), it.split(' ').size.toDouble())) }
        }

        inner class V7 {
            /**
             * Answers with the chat's last message.
             */
            suspend fun chat(prompt: LLMPromptID, profile: LLMProfileID, chat: LLMChat, parameters: Attributes): Flow<LLMStreamData> {
                requireKnown(profile)
                return flowOf(LLMStreamText(chat.messages.last().content))
            }

            /**
             * Answers with the prefix and the postfix joined.
             */
            suspend fun complete(
                prompt: LLMPromptID,
                profile: LLMProfileID,
                prefix: String,
                postfix: String,
                parameters: Attributes,
            ): Flow<LLMStreamData> {
                requireKnown(profile)
                return flowOf(LLMStreamText(prefix + postfix))
            }
        }
    }

    private fun requireKnown(profile: LLMProfileID) = require(profiles.any { it.id == profile }) { "Unknown profile $profile" }
}
