package com.cydara.entity;

/** Value-added-service answer: the common error fields and the payload in data. */
public class VasBaseResult<T> extends HttpResult {
    public T data;

    public T getData() {
        return data;
    }
}
