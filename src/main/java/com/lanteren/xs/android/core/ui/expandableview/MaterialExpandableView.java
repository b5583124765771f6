/*
 * A collapsible card: a header holding an icon, an arrow and a caller-chosen content layout, with
 * a list of adapter-built item views below it that each header tap adds to or removes from the
 * container. Callers set the adapter, content layout id, icon, update function and elements before
 * the view is attached. onAttachedToWindow inflates everything, rebuilds the item views from
 * elementList and wires the toggle. While attached, addElement, removeElement and setElementList
 * keep the LinearLayout's children index-aligned with elementList; while detached the list alone
 * changes, and its views are rebuilt on the next attach.
 */
package com.lanteren.xs.android.core.ui.expandableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;


import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.ui.expandableview.adapter.AbstractMaterialExpandableViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import timber.log.Timber;

@SuppressWarnings("WeakerAccess")
public class MaterialExpandableView<T extends AbstractMaterialExpandableViewAdapter<S>, K, S> extends FrameLayout {

    private int iconRes;
    /**
     * Read at attach time to decide whether the list starts shown and which arrow is drawn;
     * setIsExpanded after attach changes neither until the next attach or tap.
     */
    private boolean isExpanded = false;
    private View contentView;
    private ImageView arrow;

    /**
     * Null until the first attach; every member that touches it checks attachment first.
     */
    private LinearLayout linearLayout;
    private List<S> elementList = new ArrayList<>();
    private T adapter;

    private int contentId;
    /**
     * Called as accept(contentView, updateObject) with a raw type, so the caller's function must
     * cast both arguments itself.
     */
    private BiConsumer updateContentFunction;
    private K updateObject;

    public MaterialExpandableView(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public MaterialExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public MaterialExpandableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing before the header content is inflated. Any exception from the function is
     * logged through Timber and swallowed, including the NullPointerException raised when no
     * function was set.
     */
    private void updateContent() {
        if (contentView != null) {
            try {
                updateContentFunction.accept(contentView, updateObject);
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    /**
     * The adapter must be set first. When detached the created view is discarded, and
     * onAttachedToWindow later builds one from the list instead.
     */
    public void addElement(S element) {
        elementList.add(element);
        View v = adapter.createItem();
        adapter.bindItem(element, v);
        if (ViewCompat.isAttachedToWindow(this)) {
            linearLayout.addView(v);
        }
    }

    public int getItemCount() {
        return elementList.size();
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public boolean isExpanded() {
        return isExpanded;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears the views from a previous attach so that reattaching does not stack a second
        // header.
        removeAllViews();
        View.inflate(getContext(), R.layout.material_expandable_view, this);
        // A new, parentless LinearLayout on every attach, so item views from an earlier attach are
        // never reused.
        linearLayout = (LinearLayout) View.inflate(getContext(), R.layout.material_expandable_recycler_view, null);
        FrameLayout container = findViewById(R.id.element_container);

        // adding views to linear layout
        if (elementList.size() != linearLayout.getChildCount()) {
            linearLayout.removeAllViews();
            for (S element : elementList) {
                View v = adapter.createItem();
                adapter.bindItem(element, v);
                linearLayout.addView(v);
            }
        }

        if (isExpanded) {
            container.addView(linearLayout);
        }

        arrow = findViewById(R.id.expandable_arrow);
        arrow.setImageDrawable(isExpanded ? ContextCompat.getDrawable(getContext(), R.drawable.baseline_expand_less_black_24) : ContextCompat.getDrawable(getContext(), R.drawable.baseline_expand_more_black_24));
        // The container captured here belongs to this attach, which is why every attach registers
        // the listener again.
        findViewById(R.id.expandable_layout).setOnClickListener(v -> {
            isExpanded = !isExpanded;
            if (isExpanded) {
                container.addView(linearLayout);
            } else {
                container.removeView(linearLayout);
            }
            arrow.setImageDrawable(isExpanded ? ContextCompat.getDrawable(getContext(), R.drawable.baseline_expand_less_black_24) : ContextCompat.getDrawable(getContext(), R.drawable.baseline_expand_more_black_24));
        });

        ViewGroup content = findViewById(R.id.header_content);
        // contentId must name a layout set through setContent before attach. updateContent then
        // fills it from the current updateObject.
        contentView = LayoutInflater.from(getContext()).inflate(contentId, null);
        content.addView(contentView);
        updateContent();

        ImageView expandableIcon = findViewById(R.id.expandable_icon);
        expandableIcon.setImageResource(iconRes);
    }

    /**
     * indexOf finds the first equal element. The view is removed before the list entry so both
     * still share the index. An element that is not in the list gives -1, and
     * elementList.remove(-1) throws IndexOutOfBoundsException.
     */
    public void removeElement(S element) {
        int position = elementList.indexOf(element);
        if (ViewCompat.isAttachedToWindow(this)) {
            linearLayout.removeViewAt(position);
        }
        elementList.remove(position);
    }

    public void setAdapter(T adapter) {
        this.adapter = adapter;
    }

    public void setContent(int contentId) {
        this.contentId = contentId;
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public void setElementList(List<S> elementList) {
        // if view is already inflated we need to add the new items
        if (ViewCompat.isAttachedToWindow(this)) {
            // Views are rebuilt from the new list before the field is replaced. The caller's list
            // object itself is stored, not a copy.
            linearLayout.removeAllViews();
            for (S element : elementList) {
                View v = adapter.createItem();
                adapter.bindItem(element, v);
                linearLayout.addView(v);
            }
        }

        this.elementList = elementList;
    }

    @SuppressWarnings({"unused", "RedundantSuppression"})
    public void setIcon(int iconRes) {
        this.iconRes = iconRes;
        // Before attach findViewById returns null, and onAttachedToWindow applies iconRes later.
        ImageView expandableIcon = findViewById(R.id.expandable_icon);
        if (expandableIcon != null) {
            expandableIcon.setImageResource(this.iconRes);
        }
    }

    @SuppressWarnings({"unused", "RedundantSuppression"})
    public void setIsExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public void setUpdateContentFunction(BiConsumer updateContentFunction) {
        this.updateContentFunction = updateContentFunction;
    }

    public void setUpdateObject(K updateObject) {
        this.updateObject = updateObject;
        updateContent();
    }

}
