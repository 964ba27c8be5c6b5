/*
 * Migrates download requests from a legacy action file into an ExoPlayer WritableDownloadIndex.
 * upgradeAndDelete loads every request from the file, optionally replaces its id, and passes it to
 * upgradeRequest. upgradeRequest either merges the request into a stored Download through
 * upgradeAction or inserts a new queued or completed entry. The file is deleted after a full pass,
 * and after a failure only when deleteOnFailure is set.
 */
package com.calletro.downloader.util.legacy;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.WritableDownloadIndex;

import actionfile.DownloadActionFile;

import java.io.File;
import java.io.IOException;

public final class ActionFileUpgradeUtil {

    public interface DownloadIdProvider {
        String getId(DownloadRequest downloadRequest);
    }

    /**
     * Downloads in state 5 or matching download.isTerminalState() restart their start time at
     * nowMs; others keep the stored start time.
     */
    public static Download upgradeAction(Download download, DownloadRequest downloadRequest, int stopReason, long nowMs) {
        long startTimeMs;
        int state = download.state;
        if (state == Download.STATE_REMOVING || download.isTerminalState()) {
            startTimeMs = nowMs;
        } else {
            startTimeMs = download.startTimeMs;
        }
        // State choice, for example: removing or restarting becomes restarting; otherwise a
        // non-zero stopReason gives stopped and zero gives queued. Content length is reset to
        // unset and any failure reason is cleared.
        return new Download(download.request.copyWithMergedRequest(downloadRequest), (state == Download.STATE_REMOVING || state == Download.STATE_RESTARTING) ? Download.STATE_RESTARTING : stopReason != Download.STOP_REASON_NONE ? Download.STATE_STOPPED : Download.STATE_QUEUED, startTimeMs, nowMs, C.LENGTH_UNSET, stopReason, Download.FAILURE_REASON_NONE);
    }

    public static void upgradeRequest(DownloadRequest downloadRequest, WritableDownloadIndex downloadIndex, boolean addAsCompleted, long nowMs) throws IOException {
        // Looks up by the request's id, which may already have been replaced by the id provider.
        Download existing = downloadIndex.getDownload(downloadRequest.id);
        if (existing != null) {
            // Merge the legacy request into the already stored download
            downloadIndex.putDownload(upgradeAction(existing, downloadRequest, existing.stopReason, nowMs));
        } else {
            // With addAsCompleted the entry is recorded as completed without any download; either
            // way its start and update times are both nowMs.
            downloadIndex.putDownload(new Download(downloadRequest, addAsCompleted ? Download.STATE_COMPLETED : Download.STATE_QUEUED, nowMs, nowMs, C.LENGTH_UNSET, Download.STOP_REASON_NONE, Download.FAILURE_REASON_NONE));
        }
    }

    public static void upgradeAndDelete(File file, DownloadIdProvider downloadIdProvider, WritableDownloadIndex downloadIndex, boolean deleteOnFailure, boolean addAsCompleted) throws IOException {
        DownloadActionFile downloadActionFile = new DownloadActionFile(file);
        if (!downloadActionFile.exists()) {
            return;
        }
        try {
            // One timestamp is taken for the whole file, so every request migrated in this pass
            // shares the same start and update times.
            long currentTimeMillis = System.currentTimeMillis();
            for (DownloadRequest downloadRequest : downloadActionFile.load()) {
                // With a null provider, requests keep the ids stored in the file.
                if (downloadIdProvider != null) {
                    downloadRequest = downloadRequest.copyWithId(downloadIdProvider.getId(downloadRequest));
                }
                upgradeRequest(downloadRequest, downloadIndex, addAsCompleted, currentTimeMillis);
            }
        } catch (Throwable throwable) {
            if (deleteOnFailure) {
                downloadActionFile.delete();
            }
            throw throwable;
        }
        // Reached only after every request was written, so a successful migration never runs twice
        // on the same file.
        downloadActionFile.delete();
    }
}
