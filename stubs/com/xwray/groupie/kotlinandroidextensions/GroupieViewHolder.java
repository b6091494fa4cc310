// Stand-in for Groupie's Kotlin Android Extensions module: a view holder that hands out its row's
// root view.
package com.xwray.groupie.kotlinandroidextensions;

import android.view.View;

public class GroupieViewHolder extends com.xwray.groupie.GroupieViewHolder {
    public GroupieViewHolder(View itemView) {
        super(itemView);
    }

    public View getRoot() {
        return itemView;
    }
}
