package com.qualetra.app.interfaces;

/** Click on one item of a list; the item may be null. */
public interface IClickItemListener<T> {
    void onClickItem(T item);
}
