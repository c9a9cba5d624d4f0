// Stand-in for the Grazie platform library (ai.grazie.model.llm.chat).
package ai.grazie.model.llm.chat

enum class LLMChatRole(val role: String) {
    System("system"), User("user"), Assistant("assistant")
}
