/*
 * Section type for book entities, and DEFAULT is its only value.
 */
package com.norbevan.book.model.book;

public enum BookSectionTypeEnum {
    DEFAULT
}
