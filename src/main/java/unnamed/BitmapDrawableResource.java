/*
 * Wraps a Bitmap resource as a Resource of BitmapDrawable. Size, recycle and initialize calls go
 * straight to the wrapped resource, so the bitmap's pool accounting stays in one place. The
 * deprecated factories first wrap a raw Bitmap through BitmapResource.obtain with a pool, then
 * pass the result to create, which returns null when there is nothing to wrap.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.util.Preconditions;

/**
 * A {@link Resource} wrapping an {@link BitmapDrawable}.
 */
public final class BitmapDrawableResource implements Resource<BitmapDrawable>, Initializable {
  public final Resources resources;
  public final Resource<Bitmap> bitmapResource;

  @Deprecated
  public static BitmapDrawableResource obtainFromContext(Context context, Bitmap bitmap) {
    // The cast cannot fail, because create returns either null or a new BitmapDrawableResource; a
    // null from BitmapResource.obtain makes this method return null as well.
    return (BitmapDrawableResource) create(context.getResources(),
            BitmapResource.obtain(bitmap, Glide.get(context).getBitmapPool()));
  }

  @Deprecated
  public static BitmapDrawableResource obtainFromPool(Resources resources, BitmapPool bitmapPool,
                                                      Bitmap bitmap) {
    return (BitmapDrawableResource) create(resources, BitmapResource.obtain(bitmap, bitmapPool));
  }

  /**
   * Returns a new {@link BitmapDrawableResource} wrapping the given {@link Bitmap} resource or
   * {@code null} if the given {@link Resource} is {@code null}.
   */
  @Nullable
  public static Resource<BitmapDrawable> create(@NonNull Resources resources,
                                                @Nullable Resource<Bitmap> bitmapResource) {
    // Lets a failed or absent bitmap load yield no resource instead of an exception from the
    // constructor's null checks.
    if (bitmapResource == null) {
      return null;
    }

    return new BitmapDrawableResource(resources, bitmapResource);
  }

  public BitmapDrawableResource(@NonNull Resources resources,
      @NonNull Resource<Bitmap> bitmapResource) {
    this.resources = Preconditions.checkNotNull(resources);
    this.bitmapResource = Preconditions.checkNotNull(bitmapResource);
  }

  @Override
  @NonNull
  public Class<BitmapDrawable> getResourceClass() {
    return BitmapDrawable.class;
  }

  @NonNull
  @Override
  public BitmapDrawable get() {
    // Each call builds a new drawable over the same Bitmap held by the wrapped resource, using the
    // given Resources for display metrics.
    return new BitmapDrawable(resources, bitmapResource.get());
  }

  @Override
  public int getSize() {
    return bitmapResource.getSize();
  }

  @Override
  public void recycle() {
    bitmapResource.recycle();
  }

  @Override
  public void initialize() {
    // Initialization is optional; a wrapped resource that is not Initializable is left as is.
    if (bitmapResource instanceof Initializable) {
      ((Initializable) bitmapResource).initialize();
    }
  }
}
