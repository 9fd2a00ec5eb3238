/*
 * Callback for a tap on a child row, given group and child positions.
 */
package com.alrovik.partner.interfaces;

public interface ExpandableItemClickListener {
    void onItemClick(int groupPosition,int childPosition, Object object);
}
