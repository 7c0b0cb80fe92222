/*
 * Applies a bitmap transformation to a GIF by running it on the first frame, then storing both the
 * transformation and its output on the drawable. The same GIF resource is returned, not a copy.
 * Equality, hash and disk cache key all come from the wrapped transformation alone, so two
 * instances wrapping equal transformations share cache entries.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

/**
 * A {@link Transformation} that applies a wrapped {@link Bitmap} transformation to the first
 * frame of a {@link GifDrawable}.
 */
public class GifFrameTransformation implements Transformation<GifDrawable> {
  public final Transformation<Bitmap> wrappedTransformation;

  public GifFrameTransformation(Transformation<Bitmap> wrapped) {
    this.wrappedTransformation = Preconditions.checkNotNull(wrapped);
  }

  @NonNull
  @Override
  public Resource<GifDrawable> transform(@NonNull Context context, @NonNull
  Resource<GifDrawable> resource, int outWidth, int outHeight) {
    GifDrawable drawable = resource.get();
    BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
    // The first frame is wrapped with the pool only so the bitmap transformation can take it as a
    // Resource input.
    Resource<Bitmap> bitmapResource = new BitmapResource(drawable.getFirstFrame(), bitmapPool);
    Resource<Bitmap> transformedResource =
            wrappedTransformation.transform(context, bitmapResource, outWidth, outHeight);
    // When the transformation returns a new resource, the temporary frame wrapper goes back to the
    // pool; when it returns the same one, recycling it would release the bitmap read on the next
    // line.
    if (!bitmapResource.equals(transformedResource)) {
      bitmapResource.recycle();
    }
    Bitmap transformedBitmap = transformedResource.get();
    // The drawable keeps the transformation and its transformed first frame.
    drawable.setFrameTransformation(wrappedTransformation, transformedBitmap);

    return resource;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof GifFrameTransformation) {
      GifFrameTransformation other = (GifFrameTransformation) o;
      return wrappedTransformation.equals(other.wrappedTransformation);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return wrappedTransformation.hashCode();
  }

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    wrappedTransformation.updateDiskCacheKey(messageDigest);
  }
}
