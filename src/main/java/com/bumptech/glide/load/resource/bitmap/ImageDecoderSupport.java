/*
 * Holds the static checks the ImageDecoder-based decoders use before accepting a source: no
 * requested video frame, a size limit on certain manufacturers, and a recognised image type.
 */
package com.bumptech.glide.load.resource.bitmap;

import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.Options;

final class ImageDecoderSupport {
    private static final int MAXIMUM_FILE_BYTE_SIZE_FOR_FILE_DESCRIPTOR_DECODER = 536870912;

    private ImageDecoderSupport() {
    }

    static boolean hasExplicitVideoFrame(Options options) {
        // A missing frame option, or a value of zero or less, counts as no explicit frame.
        Long frameOption = options.get(VideoDecoder.TARGET_FRAME);
        return frameOption != null && frameOption.longValue() > 0;
    }

    // On HUAWEI and HONOR devices only files up to 512 MiB are decoded from a descriptor.
    static boolean isSafeToTryDecoding(ParcelFileDescriptor fileDescriptor) {
        if (!"HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) && !"HONOR".equalsIgnoreCase(Build.MANUFACTURER)) {
            return true;
        }
        return fileDescriptor.getStatSize() <= MAXIMUM_FILE_BYTE_SIZE_FOR_FILE_DESCRIPTOR_DECODER;
    }

    static boolean isSupportedImageType(ImageHeaderParser.ImageType type) {
        return type != ImageHeaderParser.ImageType.UNKNOWN;
    }
}
