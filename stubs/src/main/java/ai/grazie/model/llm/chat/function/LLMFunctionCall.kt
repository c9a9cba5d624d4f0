// Stand-in for the Grazie platform library (ai.grazie.model.llm.chat.function): functions an LLM may call.
package ai.grazie.model.llm.chat.function

sealed class LLMFunctionCall {
    data object Auto : LLMFunctionCall()
    data object None : LLMFunctionCall()
    data class Named(val functionName: String) : LLMFunctionCall()
}

class LLMFunction(val name: String, val description: String? = null, val parameters: LLMFunctionParameters? = null)

class LLMFunctionParameters(val schema: LLMSchema?)

class LLMSchema(val content: String)
