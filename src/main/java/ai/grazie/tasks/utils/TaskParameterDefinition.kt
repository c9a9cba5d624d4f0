/*
 * Holds the supported parameter keys and LLM parameter descriptors for one feature, and accepts
 * every config without checking it.
 */
package ai.grazie.tasks.utils

import ai.grazie.model.llm.definitions.LLMParameterDescriptor
import ai.grazie.model.llm.definitions.ParameterDefinition
import ai.grazie.model.llm.parameters.LLMConfig
import ai.grazie.utils.attributes.Attributes

class TaskParameterDefinition(
    override val supportedParameters: Set<Attributes.Key>,
    override val supportedLLMParameterDescriptors: Set<LLMParameterDescriptor>
) : ParameterDefinition {
    /**
     * The body is empty, so no name, config or token limit is ever rejected.
     */
    override fun validateConfig(name: String, config: LLMConfig, maxOutputTokens: Int?) {}
}
