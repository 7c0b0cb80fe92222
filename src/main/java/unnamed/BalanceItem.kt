package unnamed

/**
 * 余额
 */
class BalanceItem(val title: String,
                  val value: String)
