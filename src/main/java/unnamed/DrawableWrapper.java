/*
 * Wraps one non-null drawable as a Glide resource. get returns a fresh copy built from the
 * drawable's constant state, so callers do not share mutable drawing state, or the wrapped
 * instance itself when it has none.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.Preconditions;

public abstract class DrawableWrapper<T extends Drawable> implements Resource<T>, Initializable {
   public final T drawable;

   public DrawableWrapper(T drawable) {
      this.drawable = Preconditions.checkNotNull(drawable);
   }

   @Override
   @NonNull
   public final T get() {
      Drawable.ConstantState constantState = this.drawable.getConstantState();
      // Without a constant state, every caller receives the same drawable object.
      return constantState == null ? this.drawable : (T) constantState.newDrawable();
   }

   @Override
   public void initialize() {
      T drawable = this.drawable;
      // Only bitmap drawables and the first frame of a GIF drawable are prepared; other drawable
      // types need no work here.
      if (drawable instanceof BitmapDrawable) {
         ((BitmapDrawable)drawable).getBitmap().prepareToDraw();
      } else if (drawable instanceof GifDrawable) {
         GifDrawable backedDrawable = (GifDrawable)drawable;
         backedDrawable.getFirstFrame().prepareToDraw();
      }

   }
}
