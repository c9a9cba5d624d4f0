// Stand-in for the Grazie platform library (ai.grazie.model.llm.profile.dto.v3): a profile as the gateway sends it.
package ai.grazie.model.llm.profile.dto.v3

import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.utils.attributes.Attributes

data class LLMProfileDTO(
    val id: LLMProfileID,
    val provider: String? = null,
    val features: List<String> = emptyList(),
    val chatDefinition: ChatDefinition? = null,
    val completionDefinition: CompletionDefinition? = null,
    val contextLimit: Int? = null,
    val maxOutputTokens: Int? = null,
    val deprecated: Boolean = false,
) {
    data class ChatDefinition(val roles: List<String>? = null, val parameters: List<Attributes.Key>? = null)

    data class CompletionDefinition(val parameters: List<Attributes.Key>? = null)
}
