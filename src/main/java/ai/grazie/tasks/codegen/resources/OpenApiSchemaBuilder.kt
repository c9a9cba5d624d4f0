/*
 * Reads each task's JSON Schema parameters file from a task library, wraps it in an OpenAPI 3.1
 * document, and parses and validates it with the Swagger parser. It then rewrites refs and groups
 * the results by namespace. build calls collectDefinitions, which walks the library's tasks and
 * runs processParams on each. processParams checks the versioned directory layout, builds the
 * OpenAPI tree with prepareOpenApiJson, runs a corrector visitor over every component schema, and
 * appends a SchemaData to that namespace's PackageData inside a shared LibraryMeta. Shared schema
 * files referenced by chat tasks are stored as raw bytes, and PackageData.export suffixes clashing
 * names across versions. Every validation failure throws through error or check and aborts the
 * whole build.
 */
package ai.grazie.tasks.codegen.resources

import ai.grazie.tasks.codegen.model.toCamelCase

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.databind.node.TextNode
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory

import io.swagger.v3.oas.models.OpenAPI
import io.swagger.v3.oas.models.media.Schema
import io.swagger.v3.parser.OpenAPIV3Parser
import io.swagger.v3.parser.core.models.ParseOptions

import java.nio.file.Files
import java.nio.file.Path

import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name
import kotlin.io.path.readText

import org.slf4j.LoggerFactory

/**
 * Reads task parameter JSON schemas from task libraries and converts them to OpenAPI schemas.
 */
internal class OpenApiSchemaBuilder(
    private val lib: TasksLibraryAdapter,
) {

    companion object {
        /**
         * Only two info-level messages use it: read failures with their cause, and dropped
         * extensions.
         */
        private val logger = LoggerFactory.getLogger(OpenApiSchemaBuilder::class.qualifiedName!!)

        /**
         * Version 1 and unversioned tasks share the bare name. For example, version 3 yields "V3",
         * so namespace "foo" maps to "foo" for v1 and "fooV3" for v3.
         */
        private fun versionSuffix(version: Int?): String {
            return if (version == null || version == 1) "" else "V$version"
        }

        /**
         * The dollar signs are escaped so these constants hold the literal JSON Schema keywords
         * $schema, $defs and $ref.
         */
        private const val SCHEMA = "\$schema"
        private const val DEFINITIONS = "\$defs"
        private const val REF = "\$ref"
        private const val PROPERTIES = "properties"
        private const val REQUIRED = "required"
        private const val DEFAULT_VALUE = "default"
        private const val FIELD_EXTRA_ANNOTATION = "x-field-extra-annotation"
        private const val FIELD_EXTRA_ANNOTATION_VALUE = "@kotlinx.serialization.EncodeDefault"

        /**
         * Only these top-level keys may appear in a task's parameters schema, and verifyFields
         * rejects any other key.
         */
        private val SUPPORTED_SCHEMA_FIELDS = setOf(
            SCHEMA,
            DEFINITIONS,
            PROPERTIES,
            REQUIRED,
        )

        /**
         * These extension keys survive processing. Any other key in a component schema's
         * extensions map is removed in processParams.
         */
        private val KNOWN_SCHEMA_EXTENSIONS = setOf(
            "x-task-parameters",
            FIELD_EXTRA_ANNOTATION,
        )

        /**
         * Local refs have the form "#/$defs/Name". The corrector rewrites them to
         * OPENAPI_REF_PREFIX and rewrites shared-file refs to LIB_SHARED_DEF_PREFIX.
         */
        private const val LOCAL_DEF_PREFIX = "#/$DEFINITIONS/"
        private const val OPENAPI_REF_PREFIX = "#/components/schemas/"
        private const val LIB_SHARED_DEF_PREFIX = "_shared/"
    }

    /**
     * Holds one parsed OpenAPI document for a single task version. A null version is sorted as if
     * it were 1.
     */
    private class SchemaData(
        val spec: OpenAPI,
        val version: Int?,
    ) {
        fun export(): OpenAPI {
            // TODO: verify spec
            return spec
        }
    }

    /**
     * Gathers every task version that maps to one namespace. namespaceFilenames stops two tasks
     * from producing the same namespace-plus-suffix filename.
     */
    private class PackageData(
        val packageName: String,
    ) {
        val namespaceFilenames = HashSet<String>()
        val schemas: MutableList<SchemaData> = ArrayList()

        /**
         * Returns one OpenAPI per stored schema. With several, the later specs are changed in
         * place: component names that clash with names already claimed get a version suffix, and
         * refs inside that spec follow the rename.
         */
        fun export(): List<OpenAPI> {
            if (schemas.isEmpty()) {
                error("No data for $packageName")
            }
            if (schemas.size == 1) {
                return listOf(schemas[0].export())
            }

            // If there are multiple schemas, we need to make sure that they don't have name clashes.
            // In case of collisions, the first schema keeps its names, and version suffixes are added
            // to schemas (with refs) from the following ones.
            // Also, each version is exported as a separate json schema.
            if (schemas.size > 1) {
                // Sorting puts the lowest version first, so it keeps the unsuffixed names, and
                // null versions sort as 1.
                schemas.sortBy { it.version ?: 1 }
            }

            val schemaNamesRegistry = HashSet<String>()
            // This registry holds every component name already claimed by the versions exported so
            // far.
            schemaNamesRegistry.addAll(schemas[0].spec.components.schemas.keys)

            val result = ArrayList<OpenAPI>()
            result.add(schemas[0].export())

            for (i in 1 until schemas.size) {
                val data = schemas[i]
                val suffix = versionSuffix(data.version)

                val updatedNames = HashMap<String, String>()

                val specSchemas = data.spec.components.schemas
                // toMap iterates over a copy, so the loop can remove and put entries in
                // specSchemas while it runs.
                specSchemas.toMap().forEach { schemaName, schema ->
                    if (schemaName in schemaNamesRegistry) {
                        // Versioned namespace.
                        val versionedName = "$schemaName$suffix"
                        // The new name must be free both in earlier versions and within this spec.
                        // For example, "Message" clashing in v2 becomes "MessageV2", which fails
                        // if v2 already defines "MessageV2".
                        check(schemaNamesRegistry.add(versionedName) && !specSchemas.containsKey(versionedName)) {
                            "[$packageName]: unable to register schema $versionedName"
                        }

                        // Swizzle name.
                        updatedNames[schemaName] = versionedName
                        // Removing and then re-putting the entry moves the schema to its new key,
                        // and the schema object itself is unchanged.
                        specSchemas.remove(schemaName)
                        specSchemas.put(versionedName, schema)
                    } else {
                        // Names without a clash are claimed as they are, so that later versions
                        // get suffixed against them too.
                        schemaNamesRegistry.add(schemaName)
                    }
                }

                if (updatedNames.isNotEmpty()) {
                    // The visitor ignores path, root flag and property info. It only rewrites $ref
                    // values whose final segment was renamed.
                    val updater: Schema<*>.(String?, Boolean, PropertyInfo?) -> Unit = { _, _, _ ->
                        val ref = `$ref`
                        if (ref != null) {
                            // Add suffix to the referenced name if it was renamed.
                            val nameStart = ref.lastIndexOf('/') + 1
                            // This requires a '/' after the first character, so a ref with no
                            // slash, or only a leading one, is rejected.
                            check(nameStart > 1) {
                                "[$packageName]: invalid schema name in ref '$ref'"
                            }

                            val schemaName = ref.substring(nameStart)
                            // A final segment ending in .yaml names a shared schema file, so
                            // mapping it to a new name is treated as an error instead of a rename.
                            if (schemaName.endsWith(".yaml") && schemaName in updatedNames) {
                                // Shared schemas must not be renamed.
                                error("[$packageName]: attempt to rename shared schema $schemaName")
                            }

                            // For example, "#/components/schemas/Message" with Message→MessageV2
                            // becomes "#/components/schemas/MessageV2". Refs to names that were
                            // not renamed are written back unchanged.
                            val ns = updatedNames[schemaName]
                            val updatedRef = if (ns != null) {
                                ref.substring(0, nameStart) + ns
                            } else {
                                ref
                            }
                            `$ref` = updatedRef
                        }
                    }

                    // This walks the already-renamed map, so every schema of this version is
                    // visited, including those under new keys.
                    specSchemas.forEach { schemaName, schema ->
                        visit(schema, updater, schemaName, true, null)
                    }
                }

                result.add(data.export())
            }

            return result
        }
    }

    /**
     * Accumulates results across all tasks: PackageData by namespace, and shared schema bytes
     * keyed by file name only.
     */
    private class LibraryMeta {
        val tasks = HashMap<String, PackageData>()
        val sharedSchemas = HashMap<String, ByteArray>()

        /**
         * Returns false only when the same file name was already stored with different bytes.
         * Re-registering identical content is accepted, and the new body is stored either way.
         */
        fun registerSharedSchema(schemaPath: Path): Boolean {
            val body = Files.readAllBytes(schemaPath)
            val prev = sharedSchemas.put(schemaPath.name, body)
            return prev == null || prev.contentEquals(body)
        }
    }

    /**
     * This single mapper is used both to parse parameter files and to create the nodes of every
     * generated OpenAPI tree.
     */
    private val mapper = ObjectMapper(YAMLFactory())

    /**
     * Build an internal library representation that is split into separate OpenAPI schemas.
     */
    fun build(): OpenApiLibrary {
        // Every task is processed before anything is exported, so one invalid task stops the whole
        // build.
        val meta = collectDefinitions()

        val openapi = ArrayList<OpenAPI>()
        // A package can contribute several documents, one per version, and they are flattened into
        // one list.
        meta.tasks.values.forEach {
            openapi.addAll(it.export())
        }
        return OpenApiLibrary(
            openapi,
            meta.sharedSchemas,
        )
    }

    private fun collectDefinitions(): LibraryMeta {
        val result = LibraryMeta()

        // Each task reported by walkTasks is processed in turn, and all of them write into the
        // same LibraryMeta.
        lib.walkTasks { task ->
            processParams(result, task)
        }

        return result
    }

    /**
     * For example, a top-level "type" or "title" key fails here, and the message lists the unknown
     * keys.
     */
    private fun verifyFields(jsonSchema: ObjectNode, parameters: Path) {
        val fieldNames = jsonSchema.fieldNames().asSequence().toSet()
        val unknown = fieldNames - SUPPORTED_SCHEMA_FIELDS
        if (unknown.isNotEmpty()) {
            error("${errorContext(parameters)}: JSON schema contains unsupported properties $unknown")
        }
    }

    /**
     * Task metadata goes into info as x- attributes, and $defs entries become components.schemas.
     * The root properties and required lists are wrapped in a new object schema named
     * paramsClassName. $ref strings are left as written and are rewritten later by the corrector.
     */
    private fun prepareOpenApiJson(
        task: TaskInfo,
        packageName: String,
        paramsClassName: String
    ): JsonNode {
        val parameters = task.parametersPath
        val jsonSchema = readJson(parameters) as? ObjectNode
            ?: error("${errorContext(parameters)}: JSON schema should be an object node")
        verifyFields(jsonSchema, parameters)

        // TODO: extract validation and avoid data modification.
        val openApiNode = mapper.createObjectNode().apply {
            put("openapi", "3.1.0")
            val schemaNode = jsonSchema[SCHEMA]
            if (schemaNode is TextNode) {
                // A textual $schema is carried over as the dialect, and a non-text value is
                // ignored.
                put("jsonSchemaDialect", schemaNode.textValue())
            }
            replace("info", mapper.createObjectNode().apply {
                put("title", task.name)
                put("description", task.description)
                put("version", "DEV")

                // Task attributes.
                put("x-namespace", packageName)
                put("x-task-name", task.name)
                if (task.experimental) {
                    put("x-experimental", true)
                }
                if (task.hidden) {
                    put("x-hidden", true)
                }
                // An explicit deprecation message wins over the flag. If neither is set, no
                // x-deprecation-message is written.
                if (task.deprecationMessage != null) {
                    put("x-deprecation-message", task.deprecationMessage)
                } else if (task.deprecated) {
                    put("x-deprecation-message", "This task is deprecated and will be removed in the future.")
                }
                if (task.chat) {
                    put("x-chat-task", true)
                }
            })
            val schemasNode = mapper.createObjectNode().apply {
                jsonSchema[DEFINITIONS]?.fields()?.forEach { (defName, def) ->
                    // Rebuild definitions under `components.schemas`

                    // TODO: fix '$defs' to use separate json schema files.
                    val old = replace(defName, def)
                    // replace returns the previous value, so a non-null result means the same name
                    // occurred twice.
                    check(old == null) {
                        "${errorContext(parameters, DEFINITIONS)}: duplicate definition for name '$defName'"
                    }
                }
            }

            // Create a root TaskParams schema that represents task parameters.
            // Note that it has extension flag "x-task-parameters".
            schemasNode.replace(paramsClassName, mapper.createObjectNode().apply {
                put("type", "object")
                put("x-task-parameters", true)
                replace(PROPERTIES, jsonSchema[PROPERTIES])
                // An empty array is written when the source has no required list.
                replace(REQUIRED, jsonSchema[REQUIRED] ?: mapper.createArrayNode())
            })?.let {
                // A non-null result means a $defs entry already used the generated params class
                // name.
                error("${errorContext(parameters)}: duplicate definition for name '$paramsClassName'")
            }

            replace("components", mapper.createObjectNode().apply {
                replace("schemas", schemasNode)
            })

            // TODO: make $ref root to TaskParams?
        }

        return openApiNode
    }

    private fun readJson(parameters: Path): JsonNode {
        // Any read or parse failure is logged with its cause and then rethrown as an
        // IllegalStateException that names the file.
        try {
            val s = parameters.readText()
            return mapper.readTree(s)
        } catch (e: Exception) {
            logger.info("failed to read JSON schema", e)
            error("${errorContext(parameters)}: failed to read JSON schema")
        }
    }

    private fun verifySiblingsVersioning(location: Path) {
        // This receives the parameters file, so parent.parent is the directory that holds the
        // version folders.
        val parent = location.parent.parent
        // Entries are split by whether tryReadVersion recognises their name, and this covers every
        // directory entry, files included.
        val (unversioned, versioned) = parent.listDirectoryEntries()
            .partition { tryReadVersion(it.name) == null }

        if (unversioned.isNotEmpty()) {
            error("""
               [${
                   relativeUriString(lib.rootUri, location.parent.parent)
                       .trim('/')
               }]: directory contains both versioned task subdirectories ${
                   printNames(versioned)
               } and named ones ${
                   printNames(unversioned)
               }.
                If you want to introduce a new domain name, please do it on the upper level, otherwise please follow the task version naming convention `vN`:
                tasks
                ├─ domain
                │  ├─ subdomain
                │  │  ├─ task-do-something
                │  │  │  ├─ v1
                │  │  │  ├─ v2
                │  │  │  ├─ ...
                │  ├─ task-do-other-thing
                │  │  ├─ ...
            """.trimIndent())
        }
    }

    private fun printNames(paths: List<Path>): String {
        return paths.joinToString(prefix = "[", postfix = "]") { path -> path.name }
    }

    private fun processParams(
        result: LibraryMeta,
        task: TaskInfo,
    ) {
        val parameters = task.parametersPath
        val location = parameters.parent

        val (namespace, version) = packageName(location, lib.rootUri)
        // A null version skips both the suffix check and the sibling layout check.
        if (version != null) {
            if (version != 1) {
                // Tasks in versioned subdirectories must have a versioned name suffix.
                if (!task.name.endsWith("-v$version", ignoreCase = true)) {
                    val taskFile = parameters.resolveSibling("task.yaml")
                    error(buildString {
                        // The task.yaml location is added to the message only when that file
                        // exists.
                        if (Files.exists(taskFile)) {
                            append("${errorContext(taskFile)}: ")
                        }
                        append("task located in versioned subdirectory should have name with versioned suffix (-v${version})")
                    })
                }
            }

            // Check that all subdirectories are versioned (if task located in versioned subdirectory).
            verifySiblingsVersioning(parameters)
        }

        // Version 2 gives namespace + "V2", while a null version and version 1 both give the bare
        // namespace, so a namespace can hold only one of those two.
        val filename: String = namespace + versionSuffix(version)
        val pkgData = result.tasks.getOrPut(namespace) { PackageData(namespace) }
        if (!pkgData.namespaceFilenames.add(filename)) {
            error("${errorContext(parameters)}: duplicate namespace $filename")
        }

        // A $defs entry with the same name as this root schema is rejected in prepareOpenApiJson.
        val paramsClassName = toCamelCase(task.name) + "TaskParams"

        // Read actual schema.
        val openApiJson = prepareOpenApiJson(task, namespace, paramsClassName)

        val parser = OpenAPIV3Parser()
        val options = ParseOptions().apply {
            isResolve = true
            isValidateInternalRefs = true
        }
        val parseResult = parser.parseJsonNode("", openApiJson, options)
        // Any parser message at all fails the task, not only errors.
        if (parseResult.messages?.isNotEmpty() == true) {
            error("${errorContext(parameters)}: there were errors during schema parsing\n${parseResult.messages?.joinToString("\n")}")
        }

        val openAPI = parseResult.openAPI
            ?: error("${errorContext(parameters)}: failed to read OpenAPI schema")

        val sharedSchemasPrefix = lib.sharedSchemasPrefix
        // A shared ref must read "../<sharedSchemasPrefix>/Name" relative to the parameters
        // directory. With a null prefix no schemaPath can match, so every shared ref is rejected.
        val sharedDefPrefix = sharedSchemasPrefix?.let { "../$it/" }

        // Linter-like pre-process that validates that there are no anonymous objects and types are defined.
        val corrector: Schema<*>.(String?, Boolean, PropertyInfo?) -> Unit = { path, isSchemaRoot, propertyInfo ->
            types?.let { t ->
                if (t.contains("object") && !isSchemaRoot) {
                    // Only root component schemas may be objects. A nested inline object must
                    // become a named definition that is referenced instead.
                    error("${errorContext(parameters, path)}: anonymous objects are not allowed, please specify a named definition")
                }
            }

            if (!hasType(this)) {
                error("${errorContext(parameters, path)}: schema type is undefined")
            }

            val ref = `$ref`
            if (ref != null) {
                // This splits the ref into its prefix and final name, so "#/$defs/Item" gives
                // "#/$defs/" and "Item".
                val nameStart = ref.lastIndexOf('/') + 1
                val schemaPath = ref.substring(0, nameStart)

                // Any other prefix fails, including deeper paths such as "#/$defs/A/properties/B".
                val newRef = when {
                    // Internal local definition.
                    schemaPath == LOCAL_DEF_PREFIX -> {
                        // For example, "#/$defs/Item" becomes "#/components/schemas/Item".
                        OPENAPI_REF_PREFIX + ref.substring(nameStart)
                    }
                    // Shared definition.
                    schemaPath == sharedDefPrefix -> {
                        if (!task.chat) {
                            // Shared schemas are supported only for chat tasks.
                            error("${errorContext(parameters, path.appendPath("\$ref"))}: only local definition references are supported (with `$LOCAL_DEF_PREFIX` prefix)")
                        }

                        // Resolve full path and keep it in the registry.
                        val schemaFile = parameters.parent.resolve(ref).normalize()
                        // The ref is resolved against the parameters directory and normalised, so
                        // the ".." segment leads to the file on disk.
                        if (!Files.exists(schemaFile)) {
                            error("${errorContext(parameters, path.appendPath("\$ref"))}: shared schema file not found ${schemaFile.toAbsolutePath()}")
                        }

                        // This fails when another file with the same name but different bytes was
                        // registered earlier by any task.
                        if (!result.registerSharedSchema(schemaFile)) {
                            error("${errorContext(parameters, path.appendPath("\$ref"))}: owerwrite shared schema $ref")
                        }

                        // For example, "../<prefix>/Message.yaml" becomes "_shared/Message.yaml",
                        // which keeps the .yaml file name that PackageData.export guards against
                        // renaming.
                        LIB_SHARED_DEF_PREFIX + ref.substring(nameStart)
                    }
                    else -> error("${errorContext(parameters, path.appendPath("\$ref"))}: only top-level definition references are supported '$schemaPath'")
                }
                `$ref` = newRef
            }

            if (propertyInfo != null && (default != null || (!propertyInfo.required && allowsNull(this)))) {
                // Properties with a default value or optional nullable ones are always encoded.
                addExtension(FIELD_EXTRA_ANNOTATION, FIELD_EXTRA_ANNOTATION_VALUE)
            }
        }

        // Correct types, align schema definitions
        // and fix root definition references.
        openAPI.components.schemas.forEach { (schemaName, schema) ->
            // The task parameters root schema is visited without a path.
            val path = schemaName.takeIf { it != paramsClassName }
            // Each component schema is visited as a root, so its own object type is allowed. The
            // params schema gets a null path, so its errors show only the file.
            visit(schema, corrector, path, isSchemaRoot = true, null)

            // Drop all unknown extensions.
            schema.extensions?.let { ext ->
                if (ext.containsKey(DEFINITIONS)) error("${errorContext(parameters, schemaName)}: nested definitions are unsupported")
                // A $defs key left among the extensions means a definition nested its own
                // definitions, and that is rejected before other unknown keys are dropped.
                val drop = (ext.keys - KNOWN_SCHEMA_EXTENSIONS).takeIf { it.isNotEmpty() }

                if (drop != null) {
                    logger.info("drop schema '$schemaName' extensions: $drop")
                    ext.keys.removeAll(drop)
                }
            }
        }

        // Schemas are appended in walk order, and PackageData.export sorts them by version later.
        pkgData.schemas.add(SchemaData(openAPI, version))
    }

    private fun errorContext(file: Path, extra: String? = null): String {
        // The result is "[<relative path>]", or "[<relative path>, <extra>]" when extra is given.
        val s = relativeUriString(lib.rootUri, file)
        return "[$s${if (extra != null) ", $extra" else ""}]"
    }
}
