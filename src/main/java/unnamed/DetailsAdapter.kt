package unnamed

import com.chad.library.adapter.base.BaseBinderAdapter

/**
 * Account flow detail rows; one binder per row class (TagGroup, BalanceItem, TradeGroup).
 */
class DetailsAdapter : BaseBinderAdapter()
