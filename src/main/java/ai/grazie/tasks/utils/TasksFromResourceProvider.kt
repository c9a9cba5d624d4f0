/*
 * Every load returns the token counter given at construction, without reading anything through the
 * loader.
 */
package ai.grazie.tasks.utils

import ai.grazie.model.llm.tokens.LLMTokenCounter
import ai.grazie.utils.mpp.FromResourceProvider
import ai.grazie.utils.mpp.RootDataLoader

class TasksFromResourceProvider(private val tokenCounter: LLMTokenCounter) : FromResourceProvider<LLMTokenCounter> {
    override suspend fun load(loader: RootDataLoader): LLMTokenCounter = tokenCounter
}
