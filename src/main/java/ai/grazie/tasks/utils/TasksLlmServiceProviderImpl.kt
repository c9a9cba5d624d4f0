/*
 * Answers profile and chat-service lookups for tasks, and hands out a chat service only for
 * profile IDs whose features include "Chat". The profile list is fetched once through the supplied
 * function, in a lazily started coroutine that the chat-ID set awaits, so the first chat query
 * triggers the fetch and later queries reuse it.
 */
package ai.grazie.tasks.utils

import ai.grazie.llm.services.LLMChatService
import ai.grazie.llm.services.LLMServiceProvider
import ai.grazie.model.llm.profile.LLMProfile
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.dto.v3.LLMProfileDTO
import ai.grazie.tasks.core.TasksLLMServiceProvider
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class TasksLlmServiceProviderImpl(
    userAvailableProfilesProvider: suspend () -> List<LLMProfileDTO>,
    private val llmServiceProvider: LLMServiceProvider
) : TasksLLMServiceProvider {

    private val availableProfiles: Deferred<List<LLMProfileDTO>>
    private val profilesWithChat: Deferred<Set<LLMProfileID>>

    init {
        // Nothing runs until the first await; a failed fetch is stored and rethrown to every later
        // awaiter.
        availableProfiles = asyncLazy { userAvailableProfilesProvider() }
        profilesWithChat = asyncLazy {
            availableProfiles.await().filter {
                "Chat" in it.features
            }.map { it.id }.toSet()
        }
    }

    override suspend fun getProfile(profile: LLMProfileID): LLMProfile? {
        return llmServiceProvider.profile(profile)
    }

    override suspend fun getChatService(profile: LLMProfileID): LLMChatService? {
        // A profile missing from the fetched list gets null, the same as one without the Chat
        // feature.
        return if (supportsChats(profile))
            llmServiceProvider.getChats(profile)
        else null
    }

    override suspend fun profilesWithChatSupport(): Set<LLMProfileID> {
        return profilesWithChat.await()
    }

    suspend fun supportsChats(profile: LLMProfileID): Boolean {
        return profilesWithChatSupport().contains(profile)
    }

    private fun <T> asyncLazy(body: suspend () -> T) = GlobalScope.async(start = CoroutineStart.LAZY) { body() }
}
