/*
 * save stores a copy, so later edits to the caller's list don't reach it; before any save the list
 * is empty.
 */
package app.util

/**
 * The URI patterns (from the server's encrypt_uri_list) whose request and response bodies are
 * encrypted; a "{name}" segment matches any value.
 */
object EncryptUriStore {
    private var patterns: List<String> = emptyList()

    fun getPatterns(): List<String> = patterns

    fun save(list: List<String>) {
        patterns = ArrayList(list)
    }
}
