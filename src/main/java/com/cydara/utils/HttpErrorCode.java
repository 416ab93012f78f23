/*
 * Declares an empty class with no fields or methods.
 */
package com.cydara.utils;

public class HttpErrorCode {
}
