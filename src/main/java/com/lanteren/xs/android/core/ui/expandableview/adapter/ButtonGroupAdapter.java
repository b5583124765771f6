/*
 * Shows subject trigger buttons as rows with their label. A tap marks the matching registered
 * trigger as clicked, then starts the service from the intent built for that button's id.
 */
package com.lanteren.xs.android.core.ui.expandableview.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.sampling.subjecttriggered.SubjectTriggerButton;
import com.lanteren.xs.android.core.sampling.subjecttriggered.SubjectTriggers;

public class ButtonGroupAdapter extends AbstractMaterialExpandableViewAdapter<SubjectTriggerButton> {

    @Override
    public void bindItem(SubjectTriggerButton button, View view) {
        ((TextView) view.findViewById(R.id.button_group_item_title)).setText(button.getLabel());
        // The trigger is looked up again in SubjectTriggers by id, so the flag lands on the
        // registry's instance rather than the bound object. The cast expects that entry to be a
        // SubjectTriggerButton.
        view.setOnClickListener((v) -> {
            ((SubjectTriggerButton) SubjectTriggers.getInstance().get(button.getId())).setWasClicked(true);
            Intent i = lanterenXS.getInstance().getIntentToFlowNode(view.getContext(), button.getId());
            view.getContext().startService(i);
        });
    }

}
