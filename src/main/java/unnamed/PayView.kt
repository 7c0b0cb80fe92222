/*
 * Implemented by a screen that starts the wxPay or aliPay flow for a prepared order.
 */
package unnamed

import com.brariro.hoo.model.pay.OrderPrepareBean

/**
 * The two ways a prepared order is paid.
 */
interface PayView {

    fun wxPay(orderPrepareBean: OrderPrepareBean)

    fun aliPay(orderPrepareBean: OrderPrepareBean)
}
