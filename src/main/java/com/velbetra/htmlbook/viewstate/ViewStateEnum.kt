/*
 * Screens the navigation controller can show, plus EXIT to finish.
 */
package com.velbetra.htmlbook.viewstate

enum class ViewStateEnum {
    APPS_PROMO, PAPER_BOOKS_PROMO, PRIVACY_POLICY,
    CONTENT, BOOK_PAGE, EXIT, SPLASH,
}
