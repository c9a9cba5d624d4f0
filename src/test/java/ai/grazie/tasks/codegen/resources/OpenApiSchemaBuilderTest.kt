/*
 * Tests OpenApiSchemaBuilder end to end: each case writes task folders under a temporary root,
 * builds with shared schemas under _shared, and then checks either the per-version OpenAPI specs
 * or the IllegalStateException message. Specs are found by info.title, which is the task.yaml
 * name, and parameter schemas are keyed as the camel-cased name plus TaskParams.
 */
package ai.grazie.tasks.codegen.resources

import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class OpenApiSchemaBuilderTest {
    private val root = Files.createTempDirectory("tasks")

    /**
     * Creating parent folders and overwriting both files lets the rejection tests reuse folder t,
     * with one bad schema per build.
     */
    private fun task(folder: String, taskYaml: String, parameters: String) {
        val dir = root.resolve(folder).createDirectories()
        dir.resolve("task.yaml").writeText(taskYaml)
        dir.resolve("parameters.json").writeText(parameters)
    }

    private fun build() = OpenApiSchemaBuilder(TasksLibraryAdapter(root, "_shared")).build()

    /**
     * Each fragment must occur somewhere in the message, in any order.
     */
    private fun assertBuildFails(vararg parts: String) {
        val message = assertFailsWith<IllegalStateException> { build() }.message!!
        parts.forEach { assertContains(message, it) }
    }

    /**
     * ${'$'} yields a literal dollar sign, since $defs alone would be read as a string template;
     * language defines Language, while params refers to it without defining it.
     */
    private val language = """"${'$'}defs": {"Language": {"type": "string"}}"""
    private val params = """{"properties": {"lang": {"${'$'}ref": "#/${'$'}defs/Language"}}}"""

    @Test
    fun `builds a spec per task version`() {
        task("code/explain/v1", "name: explain\ndescription: d\nhidden: true", """{$language, "properties": {
            "lang": {"${'$'}ref": "#/${'$'}defs/Language"}, "n": {"type": "integer", "default": 1}}}""")
        task("code/explain/v2", "name: explain-v2\ndescription: d\nexperimental: true", """{$language, "properties": {
            "lang": {"${'$'}ref": "#/${'$'}defs/Language"}, "note": {"type": ["string", "null"]}}}""")
        task("chat-bot", "name: chat-bot\ndescription: d\nchat: true\ndeprecated: true",
            """{"properties": {"m": {"${'$'}ref": "../_shared/Message.yaml"}}}""")
        root.resolve("_shared").createDirectories().resolve("Message.yaml").writeText("type: string")

        val specs = build().also { assertEquals("type: string", String(it.sharedSchemas.getValue("Message.yaml"))) }
            .specs.associateBy { it.info.title }
        val v1 = specs.getValue("explain")
        // The namespace is the folder path without the v1 folder, joined with dots; the exact map
        // shows that flags left false add no extension.
        assertEquals(mapOf("x-namespace" to "code.explain", "x-task-name" to "explain", "x-hidden" to true), v1.info.extensions)
        val v1Params = v1.components.schemas.getValue("ExplainTaskParams")
        assertEquals(true, v1Params.extensions["x-task-parameters"])
        // Local $defs refs are rewritten to point into components.schemas.
        assertEquals("#/components/schemas/Language", v1Params.properties.getValue("lang").`$ref`)
        // A property with a default gets the EncodeDefault annotation as its one extension.
        assertEquals("@kotlinx.serialization.EncodeDefault", v1Params.properties.getValue("n").extensions.values.single())

        val v2 = specs.getValue("explain-v2")
        assertEquals(true, v2.info.extensions["x-experimental"])
        // Definitions in a v2 spec get a V2 suffix, and the exact key set shows that no other
        // schema is added.
        assertEquals(setOf("ExplainV2TaskParams", "LanguageV2"), v2.components.schemas.keys)
        val v2Params = v2.components.schemas.getValue("ExplainV2TaskParams").properties
        assertEquals("#/components/schemas/LanguageV2", v2Params.getValue("lang").`$ref`)
        // A type list that includes null also gets EncodeDefault.
        assertEquals("@kotlinx.serialization.EncodeDefault", v2Params.getValue("note").extensions.values.single())

        val chat = specs.getValue("chat-bot")
        assertEquals(true, chat.info.extensions["x-chat-task"])
        assertContains(chat.info.extensions["x-deprecation-message"] as String, "deprecated")
        // The ../ ref that leaves the task folder comes out relative to the root.
        assertEquals("_shared/Message.yaml", chat.components.schemas.getValue("ChatBotTaskParams").properties.getValue("m").`$ref`)
    }

    @Test
    fun `keeps shared refs in a renamed task version`() {
        task("chat/v1", "name: chat\ndescription: d\nchat: true", "{$language, \"properties\": {}}")
        task("chat/v2", "name: chat-v2\ndescription: d\nchat: true", """{$language, "properties": {
            "m": {"${'$'}ref": "../../_shared/Message.yaml"}}}""")
        root.resolve("_shared").createDirectories().resolve("Message.yaml").writeText("type: string")

        // Here the prefix starts with ../ and the ref climbs two folders from chat/v2, yet it
        // still becomes _shared/Message.yaml.
        val v2 = OpenApiSchemaBuilder(TasksLibraryAdapter(root, "../_shared")).build().specs.single { it.info.title == "chat-v2" }
        assertEquals("_shared/Message.yaml", v2.components.schemas.getValue("ChatV2TaskParams").properties.getValue("m").`$ref`)
    }

    @Test
    fun `rejects invalid schemas naming the file`() {
        task("t", "name: t\ndescription: d", """{"properties": {"o": {"type": "object"}}}""")
        // Errors open with the file path relative to the root and the property path, in brackets.
        assertBuildFails("[t/parameters.json, o]", "anonymous objects are not allowed")

        task("t", "name: t\ndescription: d", """{"properties": {"o": {"description": "no type"}}}""")
        assertBuildFails("[t/parameters.json, o]", "schema type is undefined")

        task("t", "name: t\ndescription: d", """{"properties": {"m": {"${'$'}ref": "../_shared/Message.yaml"}}}""")
        assertBuildFails("[t/parameters.json, m.${'$'}ref]", "only local definition references are supported")
    }

    @Test
    fun `rejects misnamed task versions`() {
        task("t/v1", "name: t\ndescription: d", "{$language, \"properties\": {}}")
        task("t/v2", "name: t\ndescription: d", params)
        // A v2 folder needs a name ending in -v2; the error names that folder's task.yaml.
        assertBuildFails("[t/v2/task.yaml]", "versioned suffix (-v2)")

        task("t/v2", "name: t-v2\ndescription: d", "{$language, \"properties\": {}}")
        task("t/named", "name: n\ndescription: d", params)
        // The v1 folder from above remains; a plain folder next to v1 and v2 makes the error name
        // the parent folder t.
        assertBuildFails("[t]: directory contains both versioned task subdirectories")
    }
}
