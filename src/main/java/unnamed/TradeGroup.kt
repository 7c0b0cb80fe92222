package unnamed

import com.brariro.hoo.model.mine.TradeNo

/**
 * 支付集合
 */

class TradeGroup(val tagTitle: String,
                 val trades: List<TradeNo>)
