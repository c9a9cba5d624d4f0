package ai.grazie.tasks.engine

import ai.grazie.llm.services.LLMServiceProvider
import ai.grazie.model.llm.profile.dto.v3.LLMProfileDTO

/**
 * The engine's LLM services, with the profiles available to the user.
 */
interface TasksEngineLLMServiceProvider : LLMServiceProvider {
    /**
     * Profiles available to the user, in the v3 DTO format.
     */
    suspend fun profilesV3(): List<LLMProfileDTO>
}
