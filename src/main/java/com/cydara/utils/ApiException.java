package com.cydara.utils;

/** A cloud error code as an exception; the message is the code, which ProgressSubscriber reads back. */
public class ApiException extends RuntimeException {
    public int code;

    public ApiException(int code) {
        super(String.valueOf(code));
        this.code = code;
    }
}
