/*
 * Builds the chat, completion and embedding definitions that a profile exposes, either from
 * explicit chat roles and parameters or from an LLMProfileDTO. Both secondary constructors feed
 * the primary one. The embedding definition always gets empty parameter sets, and completion
 * parameters are filled only on the DTO path. Roles are wrapped in TaskRoleDefinition and
 * parameter sets in TaskParameterDefinition, whose config validation does nothing. The companion
 * helpers turn absent DTO sections into empty sets.
 */
package ai.grazie.tasks.utils

import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.model.llm.definitions.ChatDefinition
import ai.grazie.model.llm.definitions.CompletionDefinition
import ai.grazie.model.llm.definitions.EmbeddingDefinition
import ai.grazie.model.llm.definitions.FeatureDefinitions
import ai.grazie.model.llm.definitions.LLMParameterDescriptor
import ai.grazie.model.llm.profile.dto.v3.LLMProfileDTO
import ai.grazie.utils.attributes.Attributes

/**
 * Feature definitions for transferring from [LLMProfileDTO].
 */
class TaskFeatureDefinitions(
    override val chatDefinition: ChatDefinition,
    override val completionDefinition: CompletionDefinition,
    override val embeddingDefinition: EmbeddingDefinition
) : FeatureDefinitions {
    /**
     * Only chat carries the given roles, parameters and descriptors, and the descriptors default
     * to empty. Completion and embedding get empty parameter sets.
     */
    constructor(supportedChatRoles: Set<LLMChatRole>,
             supportedChatParameters: Set<Attributes.Key>,
             supportedChatLLMParameterDescriptors: Set<LLMParameterDescriptor> = setOf()) : this(
        chatDefinition = ChatDefinition(
            roleDefinition = TaskRoleDefinition(supportedChatRoles),
            configuration = TaskParameterDefinition(
                supportedParameters = supportedChatParameters,
                supportedLLMParameterDescriptors = supportedChatLLMParameterDescriptors
            )
        ),
        completionDefinition = CompletionDefinition(
            configuration = TaskParameterDefinition(
                supportedParameters = setOf(),
                supportedLLMParameterDescriptors = emptySet()
            )
        ),
        embeddingDefinition = EmbeddingDefinition(
            configuration = TaskParameterDefinition(
                supportedParameters = setOf(),
                supportedLLMParameterDescriptors = setOf()
            )
        )
    )

    /**
     * Chat roles, chat parameters and completion parameters come from the DTO. No feature receives
     * any LLM parameter descriptors on this path.
     */
    constructor(dto: LLMProfileDTO) : this(
        chatDefinition = ChatDefinition(
            roleDefinition = TaskRoleDefinition(chatRoles(dto)),
            configuration = TaskParameterDefinition(
                supportedParameters = chatParameters(dto),
                supportedLLMParameterDescriptors = setOf()
            )
        ),
        completionDefinition = CompletionDefinition(
            configuration = TaskParameterDefinition(
                supportedParameters = completionParameters(dto),
                supportedLLMParameterDescriptors = setOf()
            )
        ),
        embeddingDefinition = EmbeddingDefinition(
            configuration = TaskParameterDefinition(
                supportedParameters = setOf(),
                supportedLLMParameterDescriptors = setOf()
            )
        )
    )

    companion object {

        // Each DTO role maps to the first LLMChatRole whose role equals it. A value with no match
        // makes first throw NoSuchElementException instead of being skipped. Duplicates collapse
        // in toSet, and a null chat definition or null roles gives an empty set.
        private fun chatRoles(dto: LLMProfileDTO): Set<LLMChatRole> =
            dto.chatDefinition?.roles?.map { dtoRole ->
                LLMChatRole.entries.first { it.role == dtoRole }
            }?.toSet()
                ?: setOf()

        // A missing chat section or parameter list gives an empty set, and duplicate keys collapse
        // into one.
        private fun chatParameters(dto: LLMProfileDTO): Set<Attributes.Key> =
            dto.chatDefinition?.parameters?.toSet()
                ?: setOf()

        // Works like chatParameters but reads the completion section, so a DTO without one yields
        // no completion parameters.
        private fun completionParameters(dto: LLMProfileDTO): Set<Attributes.Key> =
            dto.completionDefinition?.parameters?.toSet()
                ?: setOf()

    }


}
