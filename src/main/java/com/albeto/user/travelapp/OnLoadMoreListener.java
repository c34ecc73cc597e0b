/*
 * Declares a single no-argument callback, onLoadMore, for other classes to implement.
 */
package com.albeto.user.travelapp;

public interface OnLoadMoreListener {
    void onLoadMore();
}
