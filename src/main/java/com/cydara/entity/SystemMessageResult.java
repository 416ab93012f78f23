package com.cydara.entity;

/** Server answer with no fields read beyond the error code. */
public class SystemMessageResult extends HttpResult {
}
