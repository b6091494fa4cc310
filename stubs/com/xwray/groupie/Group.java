// Stand-in for the Groupie library (com.xwray.groupie), which no registry here serves:
// only the members this app calls. A group is one or more adapter rows.
package com.xwray.groupie;

public interface Group {
    int getItemCount();

    Item getItem(int position);
}
