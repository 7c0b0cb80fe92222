/*
 * Holds any non-null object as a Glide resource with a fixed size of 1 and nothing to release on
 * recycle.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

/**
 * A simple resource wrapping an object of type {@code T}.
 */
public class DataResource<T> implements Resource<T> {
  public final T data;

  public DataResource(@NonNull T data) {
    this.data = Preconditions.checkNotNull(data);
  }

  @SuppressWarnings("unchecked")
  @Override
  @NonNull
  public Class<T> getResourceClass() {
    // Uses the runtime class, so a subclass instance reports the subclass rather than T.
    return (Class<T>) data.getClass();
  }

  @NonNull
  @Override
  public final T get() {
    return data;
  }

  @Override
  public final int getSize() {
    return 1;
  }

  @Override
  public void recycle() { }
}
