package unnamed

import com.chad.library.adapter.base.BaseBinderAdapter
import com.chad.library.adapter.base.module.LoadMoreModule

/**
 * The home list: one binder per row type (top video, popular, latest, boutique), with load-more.
 */
class HomeRecommendAdapter : BaseBinderAdapter(), LoadMoreModule
