/*
 * Turns a legacy action file into DownloadRequests, read field by field with a DataInputStream.
 * load checks the header and calls readRequest once per stored action. readRequest consumes a
 * whole record, even a remove action it then drops, so the next record starts where it should.
 * Which fields a record holds depends on its type string and its own version, and mimeType turns
 * that type into the request's MIME type.
 */
package actionfile;

import android.net.Uri;

import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The action file in which earlier versions kept their download actions: a version, a count, then
 * each action (type, version, uri, remove flag, data, stream keys, custom cache key, id).
 */
public final class DownloadActionFile {
    /**
     * Newest header version accepted; a file with a higher one is refused with an IOException.
     */
    private static final int VERSION = 0;
    private final File file;

    public DownloadActionFile(File file) {
        this.file = file;
    }

    public boolean exists() {
        return file.exists();
    }

    public void delete() {
        file.delete();
    }

    /**
     * The download requests of the file; remove actions are left out.
     */
    public DownloadRequest[] load() throws IOException {
        // No file means nothing to restore, so the result is an empty array, not an error.
        if (!exists()) {
            return new DownloadRequest[0];
        }
        try (DataInputStream input = new DataInputStream(new FileInputStream(file))) {
            int version = input.readInt();
            if (version > VERSION) {
                throw new IOException("Unsupported action file version: " + version);
            }
            int count = input.readInt();
            List<DownloadRequest> requests = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                DownloadRequest request = readRequest(input);
                // Null marks a remove action, which has already been read to its end.
                if (request != null) {
                    requests.add(request);
                }
            }
            return requests.toArray(new DownloadRequest[0]);
        }
    }

    private static DownloadRequest readRequest(DataInputStream input) throws IOException {
        String type = input.readUTF();
        int version = input.readInt();
        Uri uri = Uri.parse(input.readUTF());
        boolean isRemoveAction = input.readBoolean();
        int dataLength = input.readInt();
        byte[] data = null;
        if (dataLength != 0) {
            data = new byte[dataLength];
            input.readFully(data);
        }
        // Only these three types count as segmented; progressive and any other type do not.
        boolean segmented = "dash".equals(type) || "hls".equals(type) || "ss".equals(type);
        // Version 0 progressive actions have no stream keys, version 0 HLS/SS keys no period index.
        List<StreamKey> keys = new ArrayList<>();
        if (version != 0 || !"progressive".equals(type)) {
            int keyCount = input.readInt();
            for (int i = 0; i < keyCount; i++) {
                int periodIndex = version == 0 && ("hls".equals(type) || "ss".equals(type)) ? 0 : input.readInt();
                // Java evaluates arguments left to right, so the two reads fill the group index,
                // then the stream index, in file order.
                keys.add(new StreamKey(periodIndex, input.readInt(), input.readInt()));
            }
        }
        // Versions 0 and 1 of segmented actions have no custom cache key, versions up to 2 no id.
        String customCacheKey = null;
        // Example: a version 1 dash action has no flag to read here, while a version 1 progressive
        // one does.
        if (version >= 2 || !segmented) {
            customCacheKey = input.readBoolean() ? input.readUTF() : null;
        }
        // Before version 3 the id is derived: a custom cache key "k" gives id "k", and no key
        // gives the uri string.
        String id = version < 3 ? (customCacheKey != null ? customCacheKey : uri.toString()) : input.readUTF();
        if (isRemoveAction) {
            return null;
        }
        return new DownloadRequest.Builder(id, uri)
                .setMimeType(mimeType(type))
                .setStreamKeys(keys)
                .setCustomCacheKey(customCacheKey)
                .setData(data)
                .build();
    }

    /**
     * Any type outside dash, hls and ss, progressive included, maps to VIDEO_UNKNOWN.
     */
    private static String mimeType(String type) {
        switch (type) {
            case "dash":
                return MimeTypes.APPLICATION_MPD;
            case "hls":
                return MimeTypes.APPLICATION_M3U8;
            case "ss":
                return MimeTypes.APPLICATION_SS;
            default:
                return MimeTypes.VIDEO_UNKNOWN;
        }
    }
}
