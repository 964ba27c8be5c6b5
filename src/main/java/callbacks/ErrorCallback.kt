package callbacks

/**
 * Receives the errors found in a text, each with the number of its line.
 */
interface ErrorCallback {
    /**
     * Called for each error, with both the number and the text of its line.
     */
    fun reportError(lineNo: Int, line: String, error: String)
}
