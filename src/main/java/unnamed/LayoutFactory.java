/*
 * Callback for creating a view by name from layout attributes under a parent.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

@Deprecated
public interface LayoutFactory {

    View onCreateView(View parent, String name, Context context, AttributeSet attrs);

}
