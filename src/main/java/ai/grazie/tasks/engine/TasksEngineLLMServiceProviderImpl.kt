/*
 * Adapts an API gateway client into the tasks engine's LLM service provider. Each profile gets a
 * small service that forwards completion, chat and embedding calls to the gateway's LLM endpoints,
 * tagged with that profile's id. Profile listing goes straight to the gateway, while the
 * constructor's profile list is exposed as given.
 */
package ai.grazie.tasks.engine

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.emb.DoubleTextEmbedding
import ai.grazie.model.llm.LLMService
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.profile.LLMProfile
import ai.grazie.model.llm.profile.dto.v3.LLMProfileDTO
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes
import kotlinx.coroutines.flow.Flow

class TasksEngineLLMServiceProviderImpl(
    private val gateway: SuspendableAPIGatewayClient,
    override val profiles: List<LLMProfile>,
) : TasksEngineLLMServiceProvider {
    /**
     * A new wrapper is created on every call; it holds only the profile and shares the outer
     * gateway.
     */
    override fun service(profile: LLMProfile): LLMService = Service(profile)

    override suspend fun profilesV3(): List<LLMProfileDTO> = gateway.llm().profilesV3()

    /**
     * Declared inner so that every call can reach the provider's gateway.
     */
    private inner class Service(override val profile: LLMProfile) : LLMService {
        override val name: String
            get() = "gateway"

        override suspend fun complete(
            prompt: LLMPromptID,
            prefix: String,
            postfix: String,
            parameters: Attributes,
        ): Flow<LLMStreamData> =
            gateway.llm().v7().complete(prompt, profile.id, prefix, postfix, parameters)

        override suspend fun chat(prompt: LLMPromptID, chat: LLMChat, parameters: Attributes): Flow<LLMStreamData> =
            gateway.llm().v7().chat(prompt, profile.id, chat, parameters)

        @Deprecated(message = "In favor of embed with list")
        override suspend fun embed(text: String, parameters: Attributes): DoubleTextEmbedding =
            embed(listOf(text), parameters).single()

        override suspend fun embed(text: List<String>, parameters: Attributes): List<DoubleTextEmbedding> =
            gateway.llm().embedV2(text, profile.id, parameters)
    }
}
