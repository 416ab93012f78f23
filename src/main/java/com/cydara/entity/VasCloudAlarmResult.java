package com.cydara.entity;

/** Payload that the code only passes on by type. */
public class VasCloudAlarmResult {
}
