/*
 * Gson-mapped wrapper around one backend answer: the three fields are filled from the JSON keys
 * named in SerializedName, and callers test isSuccess before reading getData.
 */
package com.brariro.hoo.base;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every backend answer: {"code": Int, "msg": String, "data": T}.
 * The request succeeded only when code is SUCCESS; otherwise msg says why.
 */
public class BaseResult<T> implements IBaseResponse<T> {

    /** The one code the backend answers on success. */
    public static final int SUCCESS = 200;

    @SerializedName("code")
    private int code;

    @SerializedName("msg")
    private String msg;

    @SerializedName("data")
    private T data;

    public BaseResult(String msg, int code, T data) {
        this.msg = msg;
        this.code = code;
        this.data = data;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    /**
     * Any code other than 200 counts as failure, so callers must check this before trusting
     * getData.
     */
    public boolean isSuccess() {
        return code == SUCCESS;
    }
}
