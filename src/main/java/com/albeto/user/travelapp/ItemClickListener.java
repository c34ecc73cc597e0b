/*
 * Declares a single callback that receives a clicked item's list position.
 */
package com.albeto.user.travelapp;

public interface ItemClickListener {
    void onItemClick(int position);
}
