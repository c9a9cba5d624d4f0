/*
 * Declares the chat roles a task accepts, fixed at construction.
 */
package ai.grazie.tasks.utils

import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.model.llm.definitions.RoleDefinition

internal class TaskRoleDefinition(override val supportedRoles: Set<LLMChatRole>) : RoleDefinition
