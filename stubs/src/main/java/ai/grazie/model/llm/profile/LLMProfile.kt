// Stand-in for the Grazie platform library (ai.grazie.model.llm.profile): LLM profiles.
package ai.grazie.model.llm.profile

import ai.grazie.model.llm.LLMType
import ai.grazie.model.llm.bdg.pricing.BasicLLMPricing
import ai.grazie.model.llm.definitions.FeatureDefinitions
import ai.grazie.model.llm.tokens.LLMTokenCounter
import ai.grazie.utils.mpp.FromResourceProvider

enum class LLMFeature { Chat, Completion, Embedding }

data class LLMProfileID(val id: String) {
    override fun toString() = id
}

class LLMProfileMetadata(
    val tokenCounter: FromResourceProvider<LLMTokenCounter>,
    val contextLimit: Int,
    val maxOutputTokens: Int?,
    val embeddingSize: Int?,
    val pricing: BasicLLMPricing,
)

open class LLMProfile(
    val id: LLMProfileID,
    val type: LLMType,
    val features: List<LLMFeature>,
    val featureDefinitions: FeatureDefinitions,
    val metadata: LLMProfileMetadata,
    val deprecated: Boolean,
)
