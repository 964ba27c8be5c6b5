package com.calletro.debugging

import com.calletro.storage.api.IStorage
import com.calletro.storage.api.Storages
import com.calletro.util.APLogger

/**
 * Console command handler to provide access to the IStorage API.
 */
class StorageCommandHandler : ConsoleCommands.ICommandHandler {
    companion object {
        const val TAG = "StorageCmdHandler"
    }

    /**
     * Command handler entry point
     */
    override fun handle(command: String, args: String?) {
        // Commands have the form storage.<type>.<action>, for example "storage.local.get" splits
        // into ["storage", "local", "get"]. The limit of 4 keeps any further dots inside the
        // fourth part, which is ignored.
        val parts = command.split(".", limit = 4)
        if (parts.size < 3) {
            APLogger.error(TAG, "Wrong format")
            return
        }
        // parts[1] selects the storage by its registered key; unknown keys are logged rather than
        // thrown.
        val storage = Storages.storages[parts[1]]
        if (storage != null) {
            dispatch(storage, parts[2], args)
        } else {
            APLogger.error(TAG, "Storage type ${parts[1]} is not registered")
        }
    }

    override fun commands(): Set<String> {
        // Advertises every action for each registered storage, so two storages yield eight command
        // names.
        return Storages.storages.keys.flatMap { n ->
            arrayOf("set", "get", "delete", "list").map { cmd -> "storage.$n.$cmd" }
        }.toSet()
    }

    /**
     * Dispatches commands to corresponding handlers
     */
    private fun dispatch(
        storage: IStorage,
        action: String,
        args: String?
    ) {
        when (action) {
            "set" -> setEntry(storage, args)
            "get" -> getEntry(storage, args)
            "delete" -> deleteEntry(storage, args)
            "list" -> listNamespaces(storage)
            else -> APLogger.error(TAG, "Unsupported storage action $action")
        }
    }

    /**
     * Sets an entry to the storage
     */
    private fun setEntry(storage: IStorage, args: String?) {
        val parsedArgs = parseArguments(args, 2, "Missing arguments for set. Format is key value [namespace]")
        if (parsedArgs != null) {
            // Key and value are single space-free tokens; a third token overrides the default
            // "calletro.v2" namespace, and tokens past it are ignored.
            storage.set(parsedArgs[0], parsedArgs[1], parsedArgs.getOrNull(2) ?: "calletro.v2")
        }
    }

    /**
     * Reads an entry from the storage
     */
    private fun getEntry(storage: IStorage, args: String?) {
        val parsedArgs = parseArguments(args, 1, "Missing arguments for get. Format is key [namespace]")
        if (parsedArgs != null) {
            // Logs the raw argument string, not only the key, so the namespace appears in the
            // output when given.
            APLogger.info(TAG, "$args: ${storage.get(parsedArgs[0], parsedArgs.getOrNull(1) ?: "calletro.v2")}")
        }
    }

    /**
     * Deletes an entry from the storage
     */
    private fun deleteEntry(storage: IStorage, args: String?) {
        val parsedArgs = parseArguments(args, 1, "Missing arguments for delete. Format is key [namespace]")
        if (parsedArgs != null) {
            storage.remove(parsedArgs[0], parsedArgs.getOrNull(1) ?: "calletro.v2")
            APLogger.info(TAG, "deleted $args")
        }
    }

    /**
     * Parses command arguments and returns the list. If arguments are wrong, returns null and logs an error with the specified message
     */
    private fun parseArguments(args: String?, mandatoryArgumentsCount: Int, errorMessage: String): List<String>? {
        if (args.isNullOrEmpty()) {
            APLogger.error(TAG, errorMessage)
            return null
        }
        // Runs of spaces yield empty tokens, which are dropped, so "a  b" gives two arguments.
        val arguments = args.split(" ").map { it.trim() }.filter { it.isNotEmpty() }
        // Extra arguments are allowed; only a shortfall is rejected.
        if (arguments.size < mandatoryArgumentsCount) {
            APLogger.error(TAG, errorMessage)
            return null
        } else {
            return arguments
        }
    }

    private fun listNamespaces(storage: IStorage) {
        // Maps each namespace to its whole content, so a large storage produces a large log entry.
        APLogger.getLogger().info(TAG, "Storage content", storage.getNamespaces().associateWith { storage.getNamespace(it) })
    }
}
