// Stand-in for the Grazie platform library (ai.grazie.llm.utils).
package ai.grazie.llm.utils

import ai.grazie.model.llm.chat.function.LLMFunctionCall

/**
 * Reads a config's function call: `auto`, `none` or a function name.
 */
fun String.toFunctionCall(): LLMFunctionCall = when (this) {
    "auto" -> LLMFunctionCall.Auto
    "none" -> LLMFunctionCall.None
    else -> LLMFunctionCall.Named(this)
}
