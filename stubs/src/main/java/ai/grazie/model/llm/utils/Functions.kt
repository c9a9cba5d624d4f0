// Stand-in for the Grazie platform library (ai.grazie.model.llm.utils): functions in an LLM call's attributes.
package ai.grazie.model.llm.utils

import ai.grazie.model.llm.chat.function.LLMFunction
import ai.grazie.model.llm.chat.function.LLMFunctionCall
import ai.grazie.utils.attributes.Attributes

val FUNCTIONS = Attributes.Key("llm.functions")
val FUNCTION_CALL = Attributes.Key("llm.function_call")

@Suppress("UNCHECKED_CAST")
fun getFunctions(parameters: Attributes): List<LLMFunction>? = parameters[FUNCTIONS] as List<LLMFunction>?

fun getFunctionCall(parameters: Attributes): LLMFunctionCall? = parameters[FUNCTION_CALL] as LLMFunctionCall?
