// Stand-in for the Grazie platform library (ai.grazie.utils.attributes): values by key.
package ai.grazie.utils.attributes

class Attributes(private val values: Map<Key, Any> = emptyMap()) {
    data class Key(val name: String)

    operator fun get(key: Key): Any? = values[key]
}
