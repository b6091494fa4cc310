/*
 * Lists the two theme choices, WHITE and BLACK.
 */
package com.velbetra.htmlbook.model

enum class AppThemeEnum {
    WHITE,
    BLACK,
}
