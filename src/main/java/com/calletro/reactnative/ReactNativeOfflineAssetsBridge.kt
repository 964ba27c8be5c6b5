/*
 * Downloads files from urls into local paths for React Native, and lets the JS side delete files
 * and read the app files directory. storeFiles checks the list, creates the parent directories and
 * reads the options, then hands off to downloadFiles. downloadFiles groups the targets by url and
 * runs one downloadToFiles per unique url at the same time on a private thread pool. Each url is
 * fetched into its first target, and copyFiles copies that file to the others. The promise
 * resolves with a map from each target path to a success flag.
 */
package com.calletro.reactnative

import android.net.Uri
import androidx.core.net.toFile
import com.calletro.di.component.ComponentProvider
import com.calletro.reactnative.utils.ContainersUtil
import com.calletro.util.APLogger
import com.calletro.util.server.GeneralOkHttpWrapper
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

@ReactModule(name = ReactNativeOfflineAssetsBridge.NAME)
class ReactNativeOfflineAssetsBridge(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

	private val dispatcher: ExecutorCoroutineDispatcher = run {
		// The pool has burstModeThreads threads, all at the lowest thread priority, so up to 64
		// unique urls download at once.
		val executor = Executors.newFixedThreadPool(burstModeThreads) { runnable ->
			Executors.defaultThreadFactory().newThread(runnable).apply {
				priority = Thread.MIN_PRIORITY
			}
		}
		executor.asCoroutineDispatcher()
	}

	override fun getName() = NAME

	override fun invalidate() {
		super.invalidate()
		// The module's threads end with it, so none stay idle after React Native reloads.
		dispatcher.close()
	}

	private fun downloadFiles(files: Map<File, String>, storeOptions: StoreOptions, promise: Promise) {
		// The launch returns at once, so the promise is settled later from a pool thread.
		CoroutineScope(dispatcher).launch {
			try {
				val started = System.currentTimeMillis()

				// Each unique url is downloaded once; its other targets receive copies
				val filesByUrl = files.entries.groupBy(
					keySelector = { it.value },
					valueTransform = { it.key }
				)

				// coroutineScope waits for every async; if one throws, which only happens with
				// abortOnFail, the rest are cancelled and the exception reaches the catch below.
				val statusesByTargets = coroutineScope {
					filesByUrl.entries.map { (url, targets) ->
						async {
							Pair(targets, downloadToFiles(url, targets, storeOptions))
						}
					}.awaitAll()
				}

				// Every target shares its url's flag: if a.png and b.png share a url that
				// succeeded, the result is {a.png: true, b.png: true}.
				val statusByPath = statusesByTargets.map { (files, status) ->
					files.map { file ->
						Pair(file.toString(), status)
					}
				}.flatten().toMap()

				val finished = System.currentTimeMillis()
				APLogger.debug(NAME, "Downloaded ${files.size} files from ${filesByUrl.size} unique urls in ${finished - started} ms")

				promise.resolve(ContainersUtil.toRN(statusByPath))
			} catch (e: Exception) {
				APLogger.error(NAME, "Failed to download files", e)
				promise.reject("Download failed", e)
			}
		}
	}

	@ReactMethod
	fun delete(path: String, promise: Promise) {
		// toFile needs a uri with the file scheme, such as one from getFilesDirectory.
		val path = Uri.parse(path)
		val file = path.toFile()
		// A missing file counts as deleted, so repeated deletes still resolve true.
		if (!file.exists()) {
			promise.resolve(true)
		} else {
			if (file.deleteRecursively()) {
				APLogger.debug(NAME, "Deleted $path")
				promise.resolve(true)
			} else {
				APLogger.error(NAME, "Failed to delete $path")
				promise.reject("DeleteError", "Failed to delete $path")
			}
		}
	}

	@ReactMethod
	fun getFilesDirectory(promise: Promise) {
		promise.resolve(Uri.fromFile(reactApplicationContext.filesDir).toString())
	}

	@ReactMethod
	fun storeFiles(list: ReadableArray, options: ReadableMap, promise: Promise) {
		try {
			val files: MutableMap<File, String> = mutableMapOf()
			// A missing entry, file or url fails a !! check, and the catch below rejects with
			// StoreFailed.
			for (i in 0 until list.size()) {
				val elem = list.getMap(i)!!
				val path = elem.getString("file")!!.removePrefix("file://")
				val url = elem.getString("url")!!

				files[File(path)] = url
			}

			// The map is keyed by File, so duplicate paths collapse: three entries naming two
			// distinct paths leave a size of 2, not 3.
			if (files.size != list.size()) {
				APLogger.error(NAME, "List contains duplicate file names")
				promise.reject("InvalidArgument", "List contains duplicate file names")
				return
			}

			// A bare file name has no parent, so mapNotNull skips it.
			val directories = files.keys.mapNotNull { it.parentFile }.distinct()
			for (directory in directories) {
				if (!directory.exists() && !directory.mkdirs()) {
					APLogger.error(NAME, "Failed to create directory $directory")
					promise.reject("IOError", "Failed to create directory $directory")
					return
				}
			}

			// By default existing files are overwritten, and a failed url is reported as false
			// instead of failing the whole call.
			val storeOptions = StoreOptions()
			if (options.hasKey("overrideExistingFiles")) {
				storeOptions.overrideExistingFiles = options.getBoolean("overrideExistingFiles");
			}
			if (options.hasKey("abortOnFail")) {
				storeOptions.abortOnFail = options.getBoolean("abortOnFail");
			}

			downloadFiles(files, storeOptions, promise)
		} catch (e: Exception) {
			APLogger.error(NAME, "Store failed", e)
			promise.reject("StoreFailed", e)
		}
	}

	class StoreOptions {
		var overrideExistingFiles: Boolean = true
		var abortOnFail: Boolean = false
	}

	companion object {
		const val TAG = "OfflineAssetsBridge"
		const val NAME = "OfflineAssetsBridge"

		private const val burstMode = true
		private const val burstModeThreads = 64

		private val httpClient: GeneralOkHttpWrapper by lazy { ComponentProvider.getInstance().applicationComponent.generalHttpClient }

		// Copies the first file over the remaining ones
		@Throws(IOException::class)
		fun copyFiles(files: List<File>, storeOptions: StoreOptions) {
			// A url with a single target has nothing to copy.
			if (files.size == 1) {
				return
			}

			val source = files.first()
			// When overriding is off, targets that already exist are kept as they are.
			val targets = files.drop(1)
				.filter { target -> !target.exists() || storeOptions.overrideExistingFiles }

			targets.forEach { target ->
				source.copyTo(target = target, overwrite = true)
			}
		}

		fun downloadToFiles(url: String, files: List<File>, storeOptions: StoreOptions): Boolean {
			val path = files.first()

			// The first target is already present and must not be replaced, so the download is
			// skipped and its content fills only the missing copies.
			if (!storeOptions.overrideExistingFiles && path.exists()) {
				copyFiles(files, storeOptions)
				return true
			}

			// The targets that this download writes: the first, and the copies that copyFiles writes.
			val written = files.filter { it == path || !it.exists() || storeOptions.overrideExistingFiles }
			return try {
				when {
					// A file url is copied locally instead of fetched over HTTP.
					url.startsWith("file://") -> {
						val file = Uri.parse(url).toFile()
						file.copyTo(target = path, overwrite = true)
					}
					else -> {
						httpClient.doGetBinary(url, null).use { input ->
							FileOutputStream(path).use { output ->
								input!!.copyTo(output)
							}
						}
					}
				}
				copyFiles(files, storeOptions)
				true
			} catch (e: Exception) {
				// Removes the first target and the copies written so a failed url leaves no
				// half-written files behind; files kept without overriding stay.
				written.forEach { it.delete() }
				APLogger.error(NAME, "Failed to download $url to $path and its copies", e)
				// Rethrowing fails the whole batch in downloadFiles; without abortOnFail, all of
				// this url's targets report false.
				if (storeOptions.abortOnFail) {
					throw e
				}
				false
			}
		}
	}
}
