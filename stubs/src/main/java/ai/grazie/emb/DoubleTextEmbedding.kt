// Stand-in for the Grazie platform library (ai.grazie.emb).
package ai.grazie.emb

class DoubleTextEmbedding(val values: DoubleArray)
