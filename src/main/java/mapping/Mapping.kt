package mapping

/**
 * Where a value comes from: a [source] ("ctx" and the like) and the [key] within it.
 */
data class Mapping(val key: String, val source: String)
