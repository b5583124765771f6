/*
 * Binds study warnings into rows showing a title, a description and a hide icon. Hiding sets
 * isHidden, writes the warning through the warning DAO and then notifies the listener so its owner
 * can refresh. Tapping the row runs the warning's action with the hosting Activity.
 */
package com.lanteren.xs.android.core.ui.expandableview.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.model.StudyWarning;
import com.lanteren.xs.android.core.ui.OnDataSetChangedListener;

import java.sql.SQLException;

import timber.log.Timber;

public class StudyWarningsAdapter extends AbstractMaterialExpandableViewAdapter<StudyWarning> {

    /**
     * Notified after every hide, even when the database update failed, because that SQLException
     * is only logged.
     */
    private OnDataSetChangedListener listener;

    public StudyWarningsAdapter(OnDataSetChangedListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void bindItem(StudyWarning warning, View v) {
        TextView title = v.findViewById(R.id.list_item_title);
        TextView desc = v.findViewById(R.id.list_item_desc);
        ImageView hide = v.findViewById(R.id.list_item_hide);

        title.setText(warning.getName(v.getContext()));
        desc.setText(warning.getDesc(v.getContext()));
        // INVISIBLE rather than GONE keeps the icon's space in the row layout.
        hide.setVisibility(warning.canHide ? View.VISIBLE : View.INVISIBLE);

        hide.setOnClickListener((view) -> {
            warning.isHidden = true;
            try {
                lanterenXS.getInstance().getDbHelper().getWarningDao().update(warning);
            } catch (SQLException e) {
                Timber.e(e);
            }
            listener.onDataSetChanged();
        });

        v.setOnClickListener((view) -> {
            // The row must sit in a parent whose context is an Activity, otherwise this cast
            // throws.
            ViewGroup parent = (ViewGroup) v.getParent();
            warning.action((Activity) parent.getContext());
        });
    }

}
