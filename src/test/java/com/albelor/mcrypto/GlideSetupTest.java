/*
 * Checks that GlideSetup.register puts its file-descriptor decoders first for ParcelFileDescriptor
 * and AssetFileDescriptor models, and that Glide then decodes an EXIF-rotated JPEG through both.
 * Each test registers on the Robolectric application, and tearDown resets Glide so the next test
 * starts from a fresh registry. The JPEG writer and the rotation check come from a decoder test
 * class.
 */
package com.albelor.mcrypto;

import static com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapImageDecoderResourceDecoderTest.assertRotated;
import static com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapImageDecoderResourceDecoderTest.jpeg;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.UnitModelLoader;
import com.bumptech.glide.request.FutureTarget;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Native graphics mode makes Robolectric decode real pixels, which the rotation check needs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideSetupTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Glide is a process-wide singleton, so without this reset the next test would reuse the
        // registry changed here.
        Glide.tearDown();
    }

    @Test
    public void prependsDecodersForFileDescriptorsAndAssets() {
        GlideSetup.register(app);
        Registry registry = Glide.get(app).getRegistry();
        // The load path from a descriptor model to Bitmap lists its decoders in order, so the
        // first entry is the decoder Glide tries first.
        assertFirstDecoder(registry.getLoadPath(ParcelFileDescriptor.class, Bitmap.class, Bitmap.class), "ParcelFileDescriptorBitmapImageDecoderResourceDecoder");
        assertFirstDecoder(registry.getLoadPath(AssetFileDescriptor.class, Bitmap.class, Bitmap.class), "AssetFileDescriptorBitmapImageDecoderResourceDecoder");
    }

    @Test
    public void glideLoadsFileDescriptorAndAssetWithExifRotation() throws Exception {
        GlideSetup.register(app);
        // Glide has no loader that hands a descriptor model over as data; the test adds one.
        Glide.get(app).getRegistry()
                .append(ParcelFileDescriptor.class, ParcelFileDescriptor.class, UnitModelLoader.Factory.<ParcelFileDescriptor>getInstance())
                .append(AssetFileDescriptor.class, AssetFileDescriptor.class, UnitModelLoader.Factory.<AssetFileDescriptor>getInstance());
        File file = folder.newFile();
        jpeg(file, ExifInterface.ORIENTATION_ROTATE_90);
        // Two descriptors are opened on the same file so that each model owns its own; the asset
        // spans the whole file from offset 0, and both close when the try ends.
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             AssetFileDescriptor asset = new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length())) {
            assertRotated(load(descriptor));
            assertRotated(load(asset));
        }
    }

    private static void assertFirstDecoder(Object loadPath, String decoder) {
        String decoders = loadPath.toString();
        // Keeps the text after "decoders=[", so the first decoder leads the string, as in
        // "com.bumptech.glide.load.resource.bitmap.ParcelFileDescriptorBitmapImageDecoderResourceDecoder@1f2e,
        // …".
        decoders = decoders.substring(decoders.indexOf("decoders=[") + "decoders=[".length());
        // The "@" of the default toString makes the match exact, so a class whose name only begins
        // with the expected name fails.
        assertTrue(decoders, decoders.startsWith("com.bumptech.glide.load.resource.bitmap." + decoder + "@"));
    }

    private Bitmap load(Object model) throws Exception {
        // Disk and memory caches are off, so each load decodes the file again instead of reusing
        // the first result.
        FutureTarget<Bitmap> target = Glide.with(app).asBitmap().load(model).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).submit();
        // get() refuses to block the main thread, which runs the test, until the load is done.
        for (int i = 0; i < 500 && !target.isDone(); i++) {
            // The loop runs at most 500 rounds of 10 ms, about 5 s, and get() is called after it
            // either way.
            Thread.sleep(10);
        }
        return target.get();
    }
}
