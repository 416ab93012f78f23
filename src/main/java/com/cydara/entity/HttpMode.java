/*
 * Two constants, RELEASE and DEBUG, with no fields or behaviour.
 */
package com.cydara.entity;

public enum HttpMode {
    RELEASE, DEBUG
}
