/*
 * The contract for expandable-view adapters: fill a created item view from one element, and take
 * the layout id that items are inflated from.
 */
package com.lanteren.xs.android.core.ui.expandableview.adapter;

import android.view.View;

interface MaterialExpandableViewAdapterInterface<T> {

    void bindItem(T item, View view);
    void setLayoutRes(int layoutResId);

}
