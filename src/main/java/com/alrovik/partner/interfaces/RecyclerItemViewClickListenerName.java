package com.alrovik.partner.interfaces;

/**
 * Row taps that also pass a name telling which part of the row was tapped.
 */
public interface RecyclerItemViewClickListenerName {
    void onItemClick(int position, Object data, String clickedViewName);
}
