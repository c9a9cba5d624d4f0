package ai.grazie.tasks.codegen.resources

import io.swagger.v3.oas.models.media.Schema

import java.net.URI
import java.nio.file.Path

/**
 * Whether the property is listed in its parent's `required`.
 */
internal class PropertyInfo(val required: Boolean)

/**
 * Calls [visitor] on [schema], then on each nested schema (not as a schema root) with the path grown by its name.
 */
internal fun visit(
    schema: Schema<*>,
    visitor: Schema<*>.(String?, Boolean, PropertyInfo?) -> Unit,
    path: String?,
    isSchemaRoot: Boolean,
    propertyInfo: PropertyInfo?,
) {
    /**
     * The parent is visited before its children, so its own `$ref` is rewritten first.
     */
    schema.visitor(path, isSchemaRoot, propertyInfo)
    schema.properties?.forEach { (name, property) ->
        visit(property, visitor, path.appendPath(name), false, PropertyInfo(schema.required?.contains(name) == true))
    }
    /**
     * Items, map values and compositions get no `PropertyInfo`, so only direct properties get the
     * encode-default annotation.
     */
    schema.items?.let { visit(it, visitor, path.appendPath("items"), false, null) }
    (schema.additionalProperties as? Schema<*>)?.let { visit(it, visitor, path.appendPath("additionalProperties"), false, null) }
    schema.not?.let { visit(it, visitor, path.appendPath("not"), false, null) }
    mapOf("allOf" to schema.allOf, "anyOf" to schema.anyOf, "oneOf" to schema.oneOf).forEach { (name, schemas) ->
        schemas?.forEachIndexed { i, s -> visit(s, visitor, path.appendPath("$name[$i]"), false, null) }
    }
}

/**
 * E.g. null then "o" then "o.items".
 */
internal fun String?.appendPath(name: String): String = if (this == null) name else "$this.$name"

/**
 * A `$ref` or composition stands in for a type.
 */
internal fun hasType(schema: Schema<*>): Boolean =
    !schema.types.isNullOrEmpty() || schema.type != null || schema.`$ref` != null ||
        !schema.allOf.isNullOrEmpty() || !schema.anyOf.isNullOrEmpty() || !schema.oneOf.isNullOrEmpty()

/**
 * Covers both 3.1 `"null"` in `types` and 3.0 `nullable`.
 */
internal fun allowsNull(schema: Schema<*>): Boolean =
    schema.types?.contains("null") == true || schema.nullable == true

/**
 * E.g. root `/r/` and `/r/t/parameters.json` give "t/parameters.json"; folders may end with '/',
 * hence callers trim it.
 */
internal fun relativeUriString(rootUri: URI, path: Path): String =
    rootUri.relativize(path.toAbsolutePath().normalize().toUri()).toString()

/**
 * Reads the version of a `vN` task folder name, else null.
 */
internal fun tryReadVersion(name: String): Int? =
    Regex("v(\\d+)").matchEntire(name)?.groupValues?.get(1)?.toInt()

/**
 * The task folder's path under the root as a package name, and the version when it is a `vN` folder.
 */
internal fun packageName(taskFolder: Path, rootUri: URI): Pair<String, Int?> {
    // "v01" also reads as 1; "V1" is not a version.
    val names = relativeUriString(rootUri, taskFolder).trim('/').split('/')
    val version = tryReadVersion(names.last())
    val packageNames = if (version != null) names.dropLast(1) else names
    // '-' is not valid in a package name, so `chat-bot` becomes `chat_bot`.
    return packageNames.joinToString(".") { it.replace('-', '_') } to version
}
