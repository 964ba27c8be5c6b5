/*
 * Runs a list of image header parsers in order over one image source and returns the first
 * orientation other than -1, or the first type other than UNKNOWN. Each public entry point wraps
 * one source in an OrientationProvider or TypeProvider. The source can be a rewindable file
 * descriptor, an InputStream or a ByteBuffer. The two list-walking methods then call that provider
 * once per parser. After each parser, every provider returns its source to the same start, even
 * when the parser throws, so the next parser reads the same bytes. IOExceptions from a parser are
 * not caught and end the search.
 */
package com.bumptech.glide.load;

import pool.ArrayPool;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class ImageHeaderParserUtils {
    /**
     * Read limit passed to mark(); a parser that reads more bytes than this before reset() may
     * leave the stream unable to return to the mark.
     */
    private static final int MARK_POSITION = 5242880;

    /**
     * Applies one parser to a source the implementation has captured; getOrientation(List,
     * OrientationProvider) calls it once per parser until one gives a result.
     */
    public interface OrientationProvider {
        int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    public interface TypeProvider {
        ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    public static int getOrientation(@NonNull List<ImageHeaderParser> list, @NonNull final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, @NonNull final ArrayPool byteArrayPool) throws IOException {
        return getOrientation(list, new OrientationProvider() {
            @Override
            public int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream recyclableBufferedInputStream = null;
                try {
                    // Each parser gets a fresh buffered stream over the descriptor, rewound first,
                    // so no mark or reset is needed for this source.
                    recyclableBufferedInputStream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    return imageHeaderParser.getOrientation(recyclableBufferedInputStream, byteArrayPool);
                } finally {
                    if (recyclableBufferedInputStream != null) {
                        // Hands the stream's buffer back to byteArrayPool, in finally so this also
                        // happens when the parser throws.
                        recyclableBufferedInputStream.release();
                    }
                    // Rewinds again so the descriptor is at its start for the next parser, or for
                    // the caller once the search ends.
                    parcelFileDescriptorRewinder.rewindAndGet();
                }
            }
        });
    }

    public static int getOrientation(@NonNull List<ImageHeaderParser> list, InputStream inputStream, @NonNull final ArrayPool byteArrayPool) throws IOException {
        // A null stream yields -1 without calling any parser.
        if (inputStream == null) {
            return -1;
        }
        // Streams without mark support are wrapped so the single mark below can be returned to
        // after every parser.
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, byteArrayPool);
        }
        // Marked once here; the provider resets to this point after each parser, so the second
        // parser reads the same header bytes the first one saw.
        inputStream.mark(MARK_POSITION);
        final InputStream markedStream = inputStream;
        return getOrientation(list, new OrientationProvider() {
            @Override
            public int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(markedStream, byteArrayPool);
                } finally {
                    markedStream.reset();
                }
            }
        });
    }

    public static int getOrientation(@NonNull List<ImageHeaderParser> list, final ByteBuffer byteBuffer, @NonNull final ArrayPool byteArrayPool) throws IOException {
        if (byteBuffer == null) {
            return -1;
        }
        return getOrientation(list, new OrientationProvider() {
            @Override
            public int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(byteBuffer, byteArrayPool);
                } finally {
                    // Rewinds after each parser so every parser, and the caller afterwards, sees
                    // the data from its start.
                    bytes.ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * Walks parsers in list order and returns the first result other than -1; with results -1, 6,
     * 3 it returns 6 and never calls the third parser. An empty list, or -1 from every parser,
     * gives -1.
     */
    public static int getOrientation(@NonNull List<ImageHeaderParser> list, OrientationProvider orientationProvider) throws IOException {
        int size = list.size();
        for (int i2 = 0; i2 < size; i2++) {
            int orientation = orientationProvider.getOrientation(list.get(i2));
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    @NonNull
    public static ImageHeaderParser.ImageType getType(@NonNull List<ImageHeaderParser> list, @NonNull final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, @NonNull final ArrayPool byteArrayPool) throws IOException {
        return getType(list, new TypeProvider() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream recyclableBufferedInputStream = null;
                try {
                    recyclableBufferedInputStream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    return imageHeaderParser.getType(recyclableBufferedInputStream);
                } finally {
                    if (recyclableBufferedInputStream != null) {
                        recyclableBufferedInputStream.release();
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                }
            }
        });
    }

    @NonNull
    public static ImageHeaderParser.ImageType getType(@NonNull List<ImageHeaderParser> list, InputStream inputStream, @NonNull final ArrayPool byteArrayPool) throws IOException {
        // A null stream yields UNKNOWN without calling any parser.
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, byteArrayPool);
        }
        // Same scheme as the stream orientation overload: mark once, reset after each parser.
        inputStream.mark(MARK_POSITION);
        final InputStream markedStream = inputStream;
        return getType(list, new TypeProvider() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(markedStream);
                } finally {
                    markedStream.reset();
                }
            }
        });
    }

    /**
     * Takes no ArrayPool, since the parser's getType receives only the buffer.
     */
    @NonNull
    public static ImageHeaderParser.ImageType getType(@NonNull List<ImageHeaderParser> list, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return getType(list, new TypeProvider() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(byteBuffer);
                } finally {
                    bytes.ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * Returns the first type other than UNKNOWN in list order; for results UNKNOWN, T, U it
     * returns T without calling the third parser. An empty list gives UNKNOWN.
     */
    @NonNull
    public static ImageHeaderParser.ImageType getType(@NonNull List<ImageHeaderParser> list, TypeProvider typeProvider) throws IOException {
        int size = list.size();
        for (int i2 = 0; i2 < size; i2++) {
            ImageHeaderParser.ImageType type = typeProvider.getType(list.get(i2));
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
