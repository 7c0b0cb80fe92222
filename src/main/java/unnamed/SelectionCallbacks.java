/*
 * Extends Selectable with a listener type that is told when selection turns on or off.
 */
package unnamed;

public interface SelectionCallbacks extends Selectable {
    public static interface SelectionChangeListener {
        public void onSelectionChanged(boolean selected);
    }
}
