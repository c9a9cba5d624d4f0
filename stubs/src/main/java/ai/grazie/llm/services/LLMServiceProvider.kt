// Stand-in for the Grazie platform library (ai.grazie.llm.services): LLM services by profile.
package ai.grazie.llm.services

import ai.grazie.model.llm.LLMService
import ai.grazie.model.llm.profile.LLMProfile
import ai.grazie.model.llm.profile.LLMProfileID

interface LLMServiceProvider {
    val profiles: List<LLMProfile>

    fun service(profile: LLMProfile): LLMService

    fun profile(id: LLMProfileID): LLMProfile? = profiles.find { it.id == id }

    fun getChats(id: LLMProfileID): LLMChatService? = profile(id)?.let { LLMChatService(service(it)) }
}

class LLMChatService(val service: LLMService) {
    val profile: LLMProfile
        get() = service.profile
}
