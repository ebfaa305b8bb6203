/*
 * Decodes Bitmaps directly from a ParcelFileDescriptor with the platform ImageDecoder, delegating
 * the decode itself to a wrapped BitmapImageDecoderResourceDecoder. handles gates on API level,
 * options, file size and the sniffed image type. decode reads the EXIF orientation to adjust the
 * options, then passes a source that opens a duplicate descriptor each time. The parsers and array
 * pool serve both the type sniffing and the orientation applier.
 */
package com.bumptech.glide.load.resource.bitmap;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.IOException;
import java.util.List;

public final class ParcelFileDescriptorBitmapImageDecoderResourceDecoder implements ResourceDecoder<ParcelFileDescriptor, Bitmap> {
    private final ArrayPool arrayPool;
    private final ExifOrientationOptionsApplier exifOrientationOptionsApplier;
    private final List<ImageHeaderParser> parsers;
    private final BitmapImageDecoderResourceDecoder wrapped = new BitmapImageDecoderResourceDecoder();

    public ParcelFileDescriptorBitmapImageDecoderResourceDecoder(List<ImageHeaderParser> parsers, ArrayPool arrayPool) {
        this.parsers = parsers;
        this.arrayPool = arrayPool;
        this.exifOrientationOptionsApplier = new ExifOrientationOptionsApplier(parsers, arrayPool);
    }

    @Override
    public boolean handles(ParcelFileDescriptor source, Options options) throws IOException {
        // Requires Android 10 (API 29) or later. The header read comes last, so the cheaper checks
        // reject a source before any bytes are read.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !ImageDecoderSupport.hasExplicitVideoFrame(options) && ImageDecoderSupport.isSafeToTryDecoding(source) && ImageDecoderSupport.isSupportedImageType(ImageHeaderParserUtils.getType(this.parsers, new ParcelFileDescriptorRewinder(source), this.arrayPool));
    }

    @Override
    public Resource<Bitmap> decode(final ParcelFileDescriptor source, int width, int height, Options options) throws IOException {
        Options decodeOptions = this.exifOrientationOptionsApplier.apply(source, options);
        ImageDecoder.Source decodeSource = ImageDecoder.createSource(() -> duplicateDescriptor(source));
        return this.wrapped.decode(decodeSource, width, height, decodeOptions);
    }

    private static AssetFileDescriptor duplicateDescriptor(ParcelFileDescriptor source) throws IOException {
        // The duplicate is wrapped as an asset descriptor from offset 0 with unknown length, so
        // the decoder sees the whole file.
        return new AssetFileDescriptor(source.dup(), 0L, AssetFileDescriptor.UNKNOWN_LENGTH);
    }
}
