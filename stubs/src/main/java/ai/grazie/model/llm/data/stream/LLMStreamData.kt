// Stand-in for the Grazie platform library (ai.grazie.model.llm.data.stream): pieces of an LLM's answer.
package ai.grazie.model.llm.data.stream

sealed class LLMStreamData

data class LLMStreamFunctionCall(val content: String) : LLMStreamData()

data object LLMStreamMetaData : LLMStreamData()

data class LLMStreamText(val content: String) : LLMStreamData()

data class LLMStreamToolCall(val content: String) : LLMStreamData()

data object LLMStreamReasoningData : LLMStreamData()
