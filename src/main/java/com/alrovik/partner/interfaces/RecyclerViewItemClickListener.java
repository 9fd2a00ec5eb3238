/*
 * Item click callback that receives only the position and the item's data.
 */
package com.alrovik.partner.interfaces;

public interface RecyclerViewItemClickListener{
    void onItemClick(int position,Object data);
}
