/*
 * Item click callback that receives the tapped view, its position and its data.
 */
package com.alrovik.partner.interfaces;

import android.view.View;

public interface RecyclerItemViewClickListener{
    void onItemClick(View view, int position,Object data);
}
