/*
 * A clickable text span that carries a table markup string, set and read through its accessors.
 * Subclasses define the click action and newInstance, which returns a new ClickableTableSpan.
 */
package com.velbetra.htmlbook.view.base.htmltextview;

import android.text.style.ClickableSpan;

public abstract class ClickableTableSpan extends ClickableSpan {

    protected String tableHtml;

    public void setTableHtml(String tableHtml) {
        this.tableHtml = tableHtml;
    }

    public String getTableHtml() {
        return tableHtml;
    }

    public abstract ClickableTableSpan newInstance();

}
