/*
 * Interface through which tasks look up an LLM profile and its chat service by profile ID, either
 * of which may be null, and get the set of profile IDs with chat support.
 */
package ai.grazie.tasks.core

import ai.grazie.llm.services.LLMChatService
import ai.grazie.model.llm.profile.LLMProfile
import ai.grazie.model.llm.profile.LLMProfileID

/**
 * LLM profiles and chat services available to tasks.
 */
interface TasksLLMServiceProvider {
    suspend fun getProfile(profile: LLMProfileID): LLMProfile?

    suspend fun getChatService(profile: LLMProfileID): LLMChatService?

    suspend fun profilesWithChatSupport(): Set<LLMProfileID>
}
