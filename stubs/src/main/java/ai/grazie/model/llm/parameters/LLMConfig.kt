// Stand-in for the Grazie platform library (ai.grazie.model.llm.parameters): an LLM call's function and tool configs.
package ai.grazie.model.llm.parameters

import ai.grazie.model.llm.chat.function.LLMFunction

class LLMConfig(val functionConfig: FunctionConfig? = null, val toolConfig: ToolConfig? = null) {
    class FunctionConfig(val functions: List<LLMFunction>, val functionCall: String? = null)

    class ToolConfig(val tools: List<LLMFunction>, val toolChoice: ToolChoice? = null)

    class ToolChoice(val named: String?)
}
