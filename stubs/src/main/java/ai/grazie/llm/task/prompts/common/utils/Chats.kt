// Stand-in for the Grazie platform library (ai.grazie.llm.task.prompts.common.utils).
package ai.grazie.llm.task.prompts.common.utils

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatMessage

fun List<LLMChatMessage>.toLLMChat(): LLMChat = LLMChat(this)
