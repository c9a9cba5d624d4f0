// Stand-in for the Grazie platform library (ai.grazie.model.nlp.encoder).
package ai.grazie.model.nlp.encoder

interface TokenCounter {
    fun count(text: String): Int
}
