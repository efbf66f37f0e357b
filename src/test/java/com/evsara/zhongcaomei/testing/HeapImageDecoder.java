/*
 * Decodes images for Fresco by reading the encoded stream with BitmapFactory and wrapping the
 * result as one static bitmap. Both decode entry points end in decodeStaticImage, so every image
 * is decoded whole, with no separate path for animated or progressive input.
 */
package com.evsara.zhongcaomei.testing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.imagepipeline.decoder.ImageDecoder;

import java.io.InputStream;

/** Fresco 0.8.x decoder that uses plain BitmapFactory (Robolectric ignores inBitmap, which ArtDecoder checks). */
public class HeapImageDecoder extends ImageDecoder {
    public HeapImageDecoder() {
        // The parent gets only the ARGB_8888 config and no helpers; the overrides below decode
        // without them.
        super(null, null, Bitmap.Config.ARGB_8888);
    }

    @Override
    public CloseableImage decodeImage(EncodedImage encodedImage, int length, QualityInfo qualityInfo,
                                      ImageDecodeOptions options) {
        return decodeStaticImage(encodedImage);
    }

    @Override
    public CloseableStaticBitmap decodeStaticImage(EncodedImage encodedImage) {
        InputStream in = encodedImage.getInputStream();
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        // A null from BitmapFactory means the bytes could not be decoded, and it becomes an
        // exception in the image pipeline.
        if (bitmap == null) {
            throw new IllegalStateException("BitmapFactory could not decode the image");
        }
        // Closing the result hands the bitmap to SimpleBitmapReleaser; rotation is 0 and quality
        // is reported as full.
        return new CloseableStaticBitmap(bitmap, SimpleBitmapReleaser.getInstance(),
                ImmutableQualityInfo.FULL_QUALITY, 0);
    }
}
