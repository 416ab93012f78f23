/*
 * Three constants, Add, Drop and Update, with no fields or behaviour.
 */
package com.cydara.entity;

public enum OptionType {
    Add, Drop, Update
}
