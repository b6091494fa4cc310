/*
 * Has no members; it serves only as a shared result type.
 */
package com.velbetra.htmlbook.model

interface SearchResult
