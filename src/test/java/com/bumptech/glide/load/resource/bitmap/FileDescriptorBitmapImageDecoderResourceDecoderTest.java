/*
 * Tests the decoders that turn ParcelFileDescriptor and AssetFileDescriptor sources into bitmaps,
 * and ExifOrientationOptionsApplier, on SDK 35 with native graphics so JPEGs are really encoded
 * and decoded. setUp takes the header parsers and ArrayPool from the Glide singleton, which each
 * decoder and the applier are built with. The file helpers build their inputs: jpeg writes a
 * two-colour 8x4 image with an EXIF orientation, and write copies bytes after an optional prefix.
 * open registers every descriptor it returns so that tearDown can close it. assertRotated checks
 * the decoded result by size and sampled colours.
 */
package com.bumptech.glide.load.resource.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.ParcelFileDescriptor;

import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.request.target.Target;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileDescriptorBitmapImageDecoderResourceDecoderTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every descriptor returned by open, closed in tearDown.
     */
    private final List<ParcelFileDescriptor> opened = new ArrayList<>();
    private List<ImageHeaderParser> parsers;
    private ArrayPool arrayPool;

    @Before
    public void setUp() {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        parsers = glide.getRegistry().getImageHeaderParsers();
        arrayPool = glide.getArrayPool();
    }

    @After
    public void tearDown() throws IOException {
        for (ParcelFileDescriptor descriptor : opened) {
            descriptor.close();
        }
        // Clears the Glide singleton so the next test's setUp builds a fresh one.
        Glide.tearDown();
    }

    @Test
    public void decodesFileDescriptorWithExifRotation() throws IOException {
        ParcelFileDescriptorBitmapImageDecoderResourceDecoder decoder = new ParcelFileDescriptorBitmapImageDecoderResourceDecoder(parsers, arrayPool);
        ParcelFileDescriptor source = open(write(new byte[0], jpeg(folder.newFile(), ExifInterface.ORIENTATION_ROTATE_90)));
        assertTrue(decoder.handles(source, new Options()));
        // SIZE_ORIGINAL asks for no downscaling, so the 8x4 image must come back as 4x8; get
        // unwraps the Resource to its Bitmap.
        assertRotated(decoder.decode(source, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL, new Options()).get());
    }

    @Test
    public void decodesAssetWithExifRotation() throws IOException {
        AssetFileDescriptorBitmapImageDecoderResourceDecoder decoder = new AssetFileDescriptorBitmapImageDecoderResourceDecoder(parsers, arrayPool);
        byte[] jpeg = jpeg(folder.newFile(), ExifInterface.ORIENTATION_ROTATE_90);
        // The header is read at the range's start, as for an asset inside an APK.
        assertTrue(decoder.handles(new AssetFileDescriptor(open(write(new byte[] {1, 2, 3, 4, 5}, jpeg)), 5, jpeg.length), new Options()));
        // Robolectric only simulates Os.lseek, so its ImageDecoder reads a descriptor from byte 0:
        // the decoded range starts there.
        AssetFileDescriptor source = new AssetFileDescriptor(open(write(new byte[0], jpeg)), 0, jpeg.length);
        // Decoding must apply the ROTATE_90 tag, as for the plain descriptor.
        assertRotated(decoder.decode(source, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL, new Options()).get());
    }

    @Test
    public void leavesVideoFramesAndUnknownDataToOtherDecoders() throws IOException {
        ParcelFileDescriptorBitmapImageDecoderResourceDecoder parcelDecoder = new ParcelFileDescriptorBitmapImageDecoderResourceDecoder(parsers, arrayPool);
        AssetFileDescriptorBitmapImageDecoderResourceDecoder assetDecoder = new AssetFileDescriptorBitmapImageDecoderResourceDecoder(parsers, arrayPool);
        File image = jpegFile(ExifInterface.ORIENTATION_NORMAL);
        // A target frame time marks the request as a video frame, which both decoders must decline
        // even for a valid JPEG.
        Options videoFrame = new Options().set(VideoDecoder.TARGET_FRAME, 1000L);
        assertFalse(parcelDecoder.handles(open(image), videoFrame));
        assertFalse(assetDecoder.handles(new AssetFileDescriptor(open(image), 0, AssetFileDescriptor.UNKNOWN_LENGTH), videoFrame));
        // Bytes that no header parser recognises must be declined as well.
        File unknown = write(new byte[0], "not an image".getBytes("UTF-8"));
        assertFalse(parcelDecoder.handles(open(unknown), new Options()));
        assertFalse(assetDecoder.handles(new AssetFileDescriptor(open(unknown), 0, AssetFileDescriptor.UNKNOWN_LENGTH), new Options()));
    }

    @Test
    public void disallowsHardwareBitmapsOnlyWhenExifRotationIsNeeded() throws IOException {
        ExifOrientationOptionsApplier applier = new ExifOrientationOptionsApplier(parsers, arrayPool);
        Options options = new Options().set(Downsampler.ALLOW_HARDWARE_CONFIG, true);
        // A ROTATE_90 JPEG yields a new Options with hardware bitmaps off, while the caller's
        // instance keeps true.
        Options rotated = applier.apply(ByteBuffer.wrap(jpeg(folder.newFile(), ExifInterface.ORIENTATION_ROTATE_90)), options);
        assertNotSame(options, rotated);
        assertEquals(false, rotated.get(Downsampler.ALLOW_HARDWARE_CONFIG));
        assertEquals(true, options.get(Downsampler.ALLOW_HARDWARE_CONFIG));
        // With normal orientation nothing needs changing, so the same instance comes back; this
        // overload reads a descriptor rather than a buffer.
        assertSame(options, applier.apply(open(jpegFile(ExifInterface.ORIENTATION_NORMAL)), options));
    }

    private File jpegFile(int orientation) throws IOException {
        File file = folder.newFile();
        jpeg(file, orientation);
        return file;
    }

    private File write(byte[] prefix, byte[] data) throws IOException {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A five-byte prefix places the JPEG at offset 5, matching an AssetFileDescriptor
            // whose range starts at 5.
            out.write(prefix);
            out.write(data);
        }
        return file;
    }

    private ParcelFileDescriptor open(File file) throws IOException {
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        opened.add(descriptor);
        return descriptor;
    }

    /** Writes an 8x4 JPEG, red on the left half and blue on the right, with the given EXIF orientation. */
    public static byte[] jpeg(File file, int orientation) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Canvas canvas = new Canvas(bitmap);
        // The clip limits drawColor to columns 4 to 7, leaving columns 0 to 3 red.
        canvas.clipRect(4, 0, 8, 4);
        canvas.drawColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the lossy colours close to pure red and blue, within the
            // thresholds assertRotated allows.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        // saveAttributes rewrites the file, so the bytes read next include the orientation tag.
        exif.saveAttributes();
        return Files.readAllBytes(file.toPath());
    }

    /** Rotated 90 degrees clockwise, the 8x4 image is 4x8 with the red half on top. */
    public static void assertRotated(Bitmap bitmap) {
        assertEquals(4, bitmap.getWidth());
        assertEquals(8, bitmap.getHeight());
        // Under a clockwise turn, rotated (x, y) comes from original (y, 3 - x). Pixel (2, 1)
        // comes from original (1, 1), which is red, and pixel (2, 6) from (6, 1), which is blue.
        // The 200 and 60 bounds tolerate JPEG artefacts.
        assertTrue(Color.red(bitmap.getPixel(2, 1)) > 200 && Color.blue(bitmap.getPixel(2, 1)) < 60);
        assertTrue(Color.blue(bitmap.getPixel(2, 6)) > 200 && Color.red(bitmap.getPixel(2, 6)) < 60);
    }
}
