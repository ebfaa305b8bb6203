/*
 * Decodes asset file descriptors into Bitmaps through the platform ImageDecoder by delegating to a
 * wrapped BitmapImageDecoderResourceDecoder. handles checks the descriptor, the options and the
 * image type sniffed from the mapped header. decode maps the same header region again to read the
 * EXIF orientation, adjusts the options, and hands the wrapped decoder a source that opens a
 * duplicated descriptor on demand. The same header parsers serve both the type check and the
 * orientation applier.
 */
package com.bumptech.glide.load.resource.bitmap;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;

public final class AssetFileDescriptorBitmapImageDecoderResourceDecoder implements ResourceDecoder<AssetFileDescriptor, Bitmap> {
    private final BitmapImageDecoderResourceDecoder wrapped = new BitmapImageDecoderResourceDecoder();
    private final List<ImageHeaderParser> parsers;
    private final ExifOrientationOptionsApplier exifOrientationOptionsApplier;

    public AssetFileDescriptorBitmapImageDecoderResourceDecoder(List<ImageHeaderParser> parsers, ArrayPool pool) {
        this.parsers = parsers;
        this.exifOrientationOptionsApplier = new ExifOrientationOptionsApplier(parsers, pool);
    }

    @Override
    public boolean handles(AssetFileDescriptor source, Options options) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor = source.getParcelFileDescriptor();
        // The conditions short-circuit in order, so a null parcel descriptor, a requested video
        // frame or an oversized file rejects the source before its header is mapped; any type
        // other than UNKNOWN is accepted.
        return parcelFileDescriptor != null && !ImageDecoderSupport.hasExplicitVideoFrame(options) && ImageDecoderSupport.isSafeToTryDecoding(parcelFileDescriptor) && ImageDecoderSupport.isSupportedImageType(ImageHeaderParserUtils.getType(this.parsers, mapHeader(source)));
    }

    // Maps at most the first 5 MiB of the asset's declared range for header sniffing.
    private static ByteBuffer mapHeader(AssetFileDescriptor source) throws IOException {
        FileChannel channel = new FileInputStream(source.getFileDescriptor()).getChannel();
        long start = source.getStartOffset();
        long declaredLength = source.getDeclaredLength();
        // With an unknown length the range runs to end of file. For example, a 10,000,000-byte
        // file at offset 1,000 gives 9,999,000, which is capped to 5,242,880. An offset past the
        // end gives a negative length, which is clamped to zero.
        if (declaredLength == AssetFileDescriptor.UNKNOWN_LENGTH) {
            declaredLength = channel.size() - start;
        }
        return channel.map(FileChannel.MapMode.READ_ONLY, start, Math.max(0L, Math.min(declaredLength, 5242880L)));
    }

    @Override
    public Resource<Bitmap> decode(final AssetFileDescriptor source, int width, int height, Options options) throws IOException {
        Options decodeOptions = this.exifOrientationOptionsApplier.apply(mapHeader(source), options);
        // Each time the source is opened it duplicates the parcel descriptor, keeping the original
        // start offset and declared length.
        ImageDecoder.Source decodeSource = ImageDecoder.createSource(() -> duplicateDescriptor(source));
        return this.wrapped.decode(decodeSource, width, height, decodeOptions);
    }

    private static AssetFileDescriptor duplicateDescriptor(AssetFileDescriptor source) throws IOException {
        return new AssetFileDescriptor(source.getParcelFileDescriptor().dup(), source.getStartOffset(), source.getDeclaredLength());
    }
}
