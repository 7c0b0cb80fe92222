package unnamed;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Wraps a drawable so each get() hands out its own copy when the drawable allows one.
 */
public abstract class DrawableWrapper<T extends Drawable> implements wq0<T>, sq0 {
   public final T drawable;

   public DrawableWrapper(T drawable) {
      this.drawable = (T)hz0.d(drawable);
   }

   @Override
   @j1
   public final T get() {
      Drawable.ConstantState constantState = this.drawable.getConstantState();
      // Without a constant state, every caller shares this one instance.
      return constantState == null ? this.drawable : (T) constantState.newDrawable();
   }

   @Override
   public void a() {
      T drawable = this.drawable;
      if (drawable instanceof BitmapDrawable) {
         ((BitmapDrawable)drawable).getBitmap().prepareToDraw();
      } else if (drawable instanceof nv0) {
         nv0 backedDrawable = (nv0)drawable;
         backedDrawable.g().prepareToDraw();
      }

   }
}
