/*
 * Reports each long press as handled, so the view skips its own long-press handling.
 */
package com.brariro.hoo.weiget

import android.view.View

object ConsumeLongClickListener : View.OnLongClickListener {
    /**
     * 长按不响应
     */
    override fun onLongClick(view: View?): Boolean {
        // 消费长按事件
        return true
    }
}
