/*
 * Base for expandable-view adapters: items are inflated from a layout id given through
 * setLayoutRes, and subclasses supply bindItem.
 */
package com.lanteren.xs.android.core.ui.expandableview.adapter;

import android.view.LayoutInflater;
import android.view.View;

import com.lanteren.xs.android.core.application.lanterenXS;

public abstract class AbstractMaterialExpandableViewAdapter<T> implements MaterialExpandableViewAdapterInterface<T> {

    /**
     * Stays 0 until setLayoutRes runs, so createItem needs it set first.
     */
    private int layoutRes;

    public View createItem() {
        // Inflates with the application instance as context and no parent.
        return LayoutInflater.from(lanterenXS.getInstance()).inflate(layoutRes, null);
    }

    @Override
    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

}
