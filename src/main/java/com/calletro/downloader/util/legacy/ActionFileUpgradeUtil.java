package com.calletro.downloader.util.legacy;

import V3.b_2;

import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.a_2;

import actionfile.DownloadActionFile;

import java.io.File;
import java.io.IOException;

public final class ActionFileUpgradeUtil {

    public interface DownloadIdProvider {
        String getId(DownloadRequest downloadRequest);
    }

    /**
     * Downloads in state 5 or matching download.c() restart their start time at nowMs; others keep
     * the stored start time.
     */
    public static b_2 upgradeAction(b_2 download, DownloadRequest downloadRequest, int stopReason, long nowMs) {
        long startTimeMs;
        int state = download.b;
        if (state == 5 || download.c()) {
            startTimeMs = nowMs;
        } else {
            startTimeMs = download.c;
        }
        // States 5 and 7 both map to 7; otherwise a nonzero stop reason gives 1 and zero gives 0.
        // Content length resets to -1.
        return new b_2(download.a.c(downloadRequest), (state == 5 || state == 7) ? 7 : stopReason != 0 ? 1 : 0, startTimeMs, nowMs, -1L, stopReason, 0);
    }

    public static void upgradeRequest(DownloadRequest downloadRequest, a_2 downloadIndex, boolean addAsCompleted, long nowMs) throws IOException {
        b_2 existing = downloadIndex.g(downloadRequest.a);
        if (existing != null) {
            // Merge the legacy request into the already stored download
            downloadIndex.h(upgradeAction(existing, downloadRequest, existing.f, nowMs));
        } else {
            // New entries start with start and update time both set to nowMs.
            downloadIndex.h(new b_2(downloadRequest, addAsCompleted ? 3 : 0, nowMs, nowMs, -1L, 0, 0));
        }
    }

    public static void upgradeAndDelete(File file, DownloadIdProvider downloadIdProvider, a_2 downloadIndex, boolean deleteOnFailure, boolean addAsCompleted) throws IOException {
        DownloadActionFile downloadActionFile = new DownloadActionFile(file);
        // No action file means nothing to upgrade and nothing to delete.
        if (!downloadActionFile.b()) {
            return;
        }
        try {
            // One timestamp is taken for the whole file, so all requests from it share the same
            // times.
            long currentTimeMillis = System.currentTimeMillis();
            for (DownloadRequest downloadRequest : downloadActionFile.e()) {
                if (downloadIdProvider != null) {
                    downloadRequest = downloadRequest.a(downloadIdProvider.getId(downloadRequest));
                }
                upgradeRequest(downloadRequest, downloadIndex, addAsCompleted, currentTimeMillis);
            }
        } catch (Throwable throwable) {
            if (deleteOnFailure) {
                downloadActionFile.a();
            }
            // On failure the file is kept unless deleteOnFailure, so a later run can retry; the
            // error is rethrown either way.
            throw throwable;
        }
        downloadActionFile.a();
    }
}
