/*
 * The three user kinds: default, teacher and moderator.
 */
package com.norbevan.book.model;

public enum UserTypeEnum {
    DEFAULT, TEACHER, MODERATOR
}
