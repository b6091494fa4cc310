// Stand-in for the Groupie library (com.xwray.groupie): the header of an ExpandableGroup.
package com.xwray.groupie;

public interface ExpandableItem {
    void setExpandableGroup(ExpandableGroup onToggleListener);
}
