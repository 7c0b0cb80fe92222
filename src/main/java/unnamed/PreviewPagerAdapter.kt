/*
 * Creates one full-size ImageView per path as the pager needs pages, loads it through
 * GlideImageEngine, and removes it from the container when the pager drops the page.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter

/**
 * Full-screen pages of the given picture paths. The list is read live, so removing a path and
 * calling notifyDataSetChanged drops its page (every page reports POSITION_NONE).
 */
class PreviewPagerAdapter(private val paths: MutableList<String>) : PagerAdapter() {

    override fun getCount(): Int = paths.size

    /**
     * instantiateItem returns the view itself as the page key, so an identity check is enough.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(container.context)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        GlideImageEngine.getInstance().loadImage(container.context, paths[position], imageView)
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * Because every page is rebuilt on notifyDataSetChanged, each change reloads the images of the
     * live pages.
     */
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE
}
