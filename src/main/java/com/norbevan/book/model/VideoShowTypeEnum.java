/*
 * A two-state on or off setting, named for video display.
 */
package com.norbevan.book.model;

public enum VideoShowTypeEnum {
    ON, OFF
}
