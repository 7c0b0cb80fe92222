/*
 * Exception carrying a numeric code and message, filled from an ErrorType, explicit values or an
 * IBaseResponse; any given throwable becomes the cause.
 */
package com.brariro.hoo.network

import com.brariro.hoo.base.IBaseResponse
import unnamed.ErrorType

/**
 * 异常处理返回Bean
 */
class ResponseThrowable : Exception {
    var code: Int = 0
    /**
     * Kept apart from message: super(e) takes message from the cause's toString(), or null without
     * a cause.
     */
    var errMsg: String

    constructor(error: ErrorType, e: Throwable? = null) : super(e) {
        code = error.code()
        errMsg = error.msg()
    }

    constructor(code: Int, msg: String, e: Throwable? = null) : super(e) {
        this.code = code
        this.errMsg = msg
    }

    constructor(base: IBaseResponse<*>, e: Throwable? = null) : super(e) {
        code = base.code
        errMsg = base.msg
    }

}
