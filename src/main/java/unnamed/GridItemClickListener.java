/*
 * Captures one grid item's path, title, position, media and view holder when it is bound, so a
 * later click can hand them to the adapter.
 */
package unnamed;

import android.view.View;

import com.luck.picture.lib.adapter.PictureImageGridAdapter;
import com.luck.picture.lib.entity.LocalMedia;

public final class GridItemClickListener implements View.OnClickListener {
    public final String mediaPath;
    public final String mediaTitle;
    public final LocalMedia media;
    public final int position;
    public final PictureImageGridAdapter.ViewHolder holder;
    public final PictureImageGridAdapter adapter;

    public GridItemClickListener(PictureImageGridAdapter adapter, String mediaPath, String mediaTitle, int position, LocalMedia media, PictureImageGridAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.mediaPath = mediaPath;
        this.mediaTitle = mediaTitle;
        this.position = position;
        this.media = media;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // Forwards the captured values, in this order, plus the clicked view to the adapter's i
        // method.
        adapter.i(mediaPath, mediaTitle, position, media, holder, view);
    }
}
