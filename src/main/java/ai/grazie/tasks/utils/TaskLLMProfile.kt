/*
 * Builds an LLMProfile for tasks, either from an LLMProfileDTO or from explicit chat-only
 * settings. Both public constructors go through the private primary one. Each pairs
 * TaskFeatureDefinitions with metadata that counts tokens through TasksFromResourceProvider and
 * sets both pricing values to zero credits.
 */
package ai.grazie.tasks.utils

import ai.grazie.model.llm.LLMType
import ai.grazie.model.llm.bdg.pricing.BasicLLMPricing
import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.model.llm.definitions.FeatureDefinitions
import ai.grazie.model.llm.profile.LLMFeature
import ai.grazie.model.llm.profile.LLMProfile
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.LLMProfileMetadata
import ai.grazie.model.llm.profile.dto.v3.LLMProfileDTO
import ai.grazie.model.llm.tokens.LLMTokenCounter
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.mpp.money.Credit

class TaskLLMProfile private constructor(
    id: LLMProfileID,
    type: LLMType,
    features: List<LLMFeature>,
    featureDefinitions: FeatureDefinitions,
    metadata: LLMProfileMetadata,
    deprecated: Boolean
) : LLMProfile(
    id,
    type,
    features,
    featureDefinitions,
    metadata,
    deprecated
) {
    /**
     * The provider is parsed into an LLMType. Each feature name goes through LLMFeature.valueOf,
     * which throws IllegalArgumentException for an unknown name. A missing context limit or max
     * output tokens becomes Int.MAX_VALUE.
     */
    constructor(dto: LLMProfileDTO, tokenCounter: LLMTokenCounter) : this(
        dto.id,
        dto.parseType(),
        dto.features.map { LLMFeature.valueOf(it) },
        TaskFeatureDefinitions(dto),
        LLMProfileMetadata(
            TasksFromResourceProvider(tokenCounter),
            dto.contextLimit ?: Int.MAX_VALUE,
            dto.maxOutputTokens ?: Int.MAX_VALUE, null, BasicLLMPricing(Credit("0.0"), Credit("0.0"))
        ),
        dto.deprecated
    )

    /**
     * Builds a chat-only profile that is never deprecated. Max output tokens is null, and chat LLM
     * parameter descriptors take the empty default.
     */
    constructor(
        id: LLMProfileID,
        type: LLMType,
        contextLimit: Int,
        supportedChatRoles: Set<LLMChatRole>,
        supportedChatParameters: Set<Attributes.Key>,
        tokenCounter: LLMTokenCounter
    ) : this(
        id,
        type,
        listOf(LLMFeature.Chat),
        TaskFeatureDefinitions(supportedChatRoles, supportedChatParameters),
        LLMProfileMetadata(
            TasksFromResourceProvider(tokenCounter),
            contextLimit,
            null, null, BasicLLMPricing(Credit("0.0"), Credit("0.0"))
        ), false
    )

    private companion object {

        // A null provider is parsed as "Unknown", and any string that tryParse rejects falls back
        // to LLMType.Unknown.
        fun LLMProfileDTO.parseType(): LLMType =
            LLMType.tryParse(provider ?: "Unknown") ?: LLMType.Unknown
    }
}
