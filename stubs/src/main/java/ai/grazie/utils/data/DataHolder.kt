// Stand-in for the Grazie platform library (ai.grazie.utils.data): task parameters by name.
package ai.grazie.utils.data

class DataHolder(values: Map<String, Any?>) : Map<String, Any?> by values
