/*
 * Groups a data string, a locale string and a view-state type.
 */
package com.velbetra.htmlbook.model

import com.velbetra.htmlbook.viewstate.ViewStateEnum

class NavigationData(var data: String, var locale: String, var type: ViewStateEnum)
