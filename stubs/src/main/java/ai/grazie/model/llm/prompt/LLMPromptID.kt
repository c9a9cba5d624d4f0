// Stand-in for the Grazie platform library (ai.grazie.model.llm.prompt).
package ai.grazie.model.llm.prompt

data class LLMPromptID(val id: String)
