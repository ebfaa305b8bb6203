/*
 * Works out whether a source's EXIF orientation needs rotation and, if so, returns options with
 * hardware bitmaps disabled. The header can arrive either as a mapped ByteBuffer or as a
 * ParcelFileDescriptor read through a rewinder. Both paths share the same guard and end in
 * applyOrientation.
 */
package com.bumptech.glide.load.resource.bitmap;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

final class ExifOrientationOptionsApplier {
    private final ArrayPool arrayPool;
    private final List<ImageHeaderParser> parsers;

    ExifOrientationOptionsApplier(List<ImageHeaderParser> parsers, ArrayPool arrayPool) {
        this.parsers = parsers;
        this.arrayPool = arrayPool;
    }

    Options apply(ByteBuffer byteBuffer, Options options) throws IOException {
        // Without parsers or a pool no orientation is read, and the caller's options come back
        // unchanged.
        if (this.parsers == null || this.parsers.isEmpty() || this.arrayPool == null) {
            return options;
        }
        int orientation = ImageHeaderParserUtils.getOrientation(this.parsers, byteBuffer, this.arrayPool);
        return applyOrientation(orientation, options);
    }

    Options apply(ParcelFileDescriptor fileDescriptor, Options options) throws IOException {
        // This guard matches the ByteBuffer overload, so both inputs behave the same when parsers
        // or the pool are absent.
        if (this.parsers == null || this.parsers.isEmpty() || this.arrayPool == null) {
            return options;
        }
        int orientation = ImageHeaderParserUtils.getOrientation(this.parsers, new ParcelFileDescriptorRewinder(fileDescriptor), this.arrayPool);
        return applyOrientation(orientation, options);
    }

    // Returns a copy of the options disallowing hardware bitmaps when EXIF rotation is needed.
    private static Options applyOrientation(int orientation, Options options) {
        if (TransformationUtils.isExifOrientationRequired(orientation)) {
            // Copying first leaves the caller's Options instance unmodified; when no rotation is
            // needed the same instance is returned.
            Options decodeFormatted = new Options();
            decodeFormatted.putAll(options);
            options = decodeFormatted;
            options.set(Downsampler.ALLOW_HARDWARE_CONFIG, false);
        }
        return options;
    }
}
