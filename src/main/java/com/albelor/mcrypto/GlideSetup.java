package com.albelor.mcrypto;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.AssetFileDescriptorBitmapImageDecoderResourceDecoder;
import com.bumptech.glide.load.resource.bitmap.ParcelFileDescriptorBitmapImageDecoderResourceDecoder;

import java.util.List;

/** The app's Glide setup, called from the Application's onCreate. */
public final class GlideSetup {
    private GlideSetup() {
    }

    /**
     * Prepends the ImageDecoder decoders for file descriptor and asset sources, so Glide tries
     * them before its own. Both need ImageDecoder.createSource(Callable), added in API 29.
     */
    public static void register(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        Glide glide = Glide.get(context);
        Registry registry = glide.getRegistry();
        List<ImageHeaderParser> parsers = registry.getImageHeaderParsers();
        ArrayPool arrayPool = glide.getArrayPool();
        registry.prepend(ParcelFileDescriptor.class, Bitmap.class, new ParcelFileDescriptorBitmapImageDecoderResourceDecoder(parsers, arrayPool));
        registry.prepend(AssetFileDescriptor.class, Bitmap.class, new AssetFileDescriptorBitmapImageDecoderResourceDecoder(parsers, arrayPool));
    }
}
