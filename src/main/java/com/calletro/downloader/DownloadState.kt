/*
 * Holds a snapshot of one download: a numeric state, plus optional progress, message and final
 * error.
 */
package com.calletro.downloader

data class DownloadState(
    val state: Int,
    val progress: Float? = null,
    val message: String? = null,
    val finalException: Exception? = null
)
