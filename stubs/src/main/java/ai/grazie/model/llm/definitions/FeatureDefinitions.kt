// Stand-in for the Grazie platform library (ai.grazie.model.llm.definitions): what a profile's features support.
package ai.grazie.model.llm.definitions

import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.model.llm.parameters.LLMConfig
import ai.grazie.utils.attributes.Attributes

interface FeatureDefinitions {
    val chatDefinition: ChatDefinition
    val completionDefinition: CompletionDefinition
    val embeddingDefinition: EmbeddingDefinition
}

class ChatDefinition(val roleDefinition: RoleDefinition, val configuration: ParameterDefinition)

class CompletionDefinition(val configuration: ParameterDefinition)

class EmbeddingDefinition(val configuration: ParameterDefinition)

interface RoleDefinition {
    val supportedRoles: Set<LLMChatRole>
}

interface ParameterDefinition {
    val supportedParameters: Set<Attributes.Key>
    val supportedLLMParameterDescriptors: Set<LLMParameterDescriptor>

    fun validateConfig(name: String, config: LLMConfig, maxOutputTokens: Int?)
}

data class LLMParameterDescriptor(val key: Attributes.Key)
