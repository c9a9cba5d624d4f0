package ai.grazie.tasks.utils

import ai.grazie.model.nlp.encoder.TokenCounter
import kotlin.math.ceil

internal class TaskPrimitiveTokenCounter : TokenCounter {
    // Rough estimate: one token per three characters, rounded up
    override fun count(text: String): Int {
        // The 3.0 forces floating division: 7 characters give ceil(2.33) = 3, and an empty string
        // gives 0.
        return ceil(text.length / 3.0).toInt()
    }
}
