// Stand-in for the Grazie platform library (ai.grazie.llm.task.prompts.common.utils.trimming).
package ai.grazie.llm.task.prompts.common.utils.trimming

import ai.grazie.model.llm.profile.LLMProfile
import ai.grazie.model.llm.tokens.LLMTokenCounter
import ai.grazie.utils.mpp.RootDataLoader

class TrimInfo(val tokenCounter: LLMTokenCounter, val tokenLimit: Int)

/**
 * Loads the profile's token counter, with the profile's context limit.
 */
suspend fun LLMProfile.getTrimInfo(loader: RootDataLoader): TrimInfo =
    TrimInfo(metadata.tokenCounter.load(loader), metadata.contextLimit)
