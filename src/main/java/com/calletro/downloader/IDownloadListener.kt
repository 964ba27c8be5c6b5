package com.calletro.downloader

/**
 * Told of each change of a download and of its removal, by the content id of the entry.
 */
interface IDownloadListener {
    /**
     * Called for every change, so it can run many times for one download.
     */
    fun notifyChanged(entryId: String, download: DownloadState)
    fun notifyRemoved(entryId: String, download: DownloadState)
}
