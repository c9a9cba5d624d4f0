// Stand-in for the Grazie platform library (ai.grazie.utils.json), over Jackson.
package ai.grazie.utils.json

import com.fasterxml.jackson.databind.ObjectMapper

object JSON {
    private val mapper = ObjectMapper()

    fun string(value: Any?): String = mapper.writeValueAsString(value)
}
