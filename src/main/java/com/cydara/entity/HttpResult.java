package com.cydara.entity;

/** Common answer of the cloud: error_code "0" is success, error holds the server's text. */
public class HttpResult {
    public String error_code;
    public String error;

    public String getError_code() {
        return error_code;
    }

    public String getError() {
        return error;
    }
}
