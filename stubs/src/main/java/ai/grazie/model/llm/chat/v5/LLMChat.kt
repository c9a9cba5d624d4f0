// Stand-in for the Grazie platform library (ai.grazie.model.llm.chat.v5): chats and their messages.
package ai.grazie.model.llm.chat.v5

import ai.grazie.model.llm.chat.LLMChatRole

data class LLMChat(val messages: List<LLMChatMessage>)

open class LLMChatMessage(val role: LLMChatRole, val content: String)

class LLMChatAssistantMessage(content: String, val functionCall: FunctionCall? = null) :
    LLMChatMessage(LLMChatRole.Assistant, content) {
    class FunctionCall(val functionName: String, val content: String)
}

class LLMChatMediaMessage(role: LLMChatRole, content: String) : LLMChatMessage(role, content)
