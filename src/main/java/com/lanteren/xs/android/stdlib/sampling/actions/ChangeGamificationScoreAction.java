package com.lanteren.xs.android.stdlib.sampling.actions;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.gamification.events.ChangeGamificationScoreEvent;
import com.lanteren.xs.android.core.sampling.Action;
import com.lanteren.xs.android.core.sampling.FlowNode;

import org.greenrobot.eventbus.EventBus;

/**
 * This action changes the total gamification score by a given delta. This can be positive or
 * negative in order to reward good behaviour or punish bad behaviour.
 */
@FlowNodeAnnotation(name = "Change Gamification Score", visibility = Level.DEVELOPER, description =
        "This action lowers or highers the total gamification score.", category = "Gamification",
        weight = "1100"
)
public class ChangeGamificationScoreAction extends Action {

    @FlowNodePropertyAnnotation(name = "Score delta", visibility = Level.DEVELOPER, defaultValue =
            "5", description = "Count which should be added or removed (negative values allowed) " +
            "from gamification score.", validation = "required:true"
    )
    public Integer scoreDelta = 5;

    private EventBus eventBus;

    @Override
    public void init() {
        eventBus = EventBus.getDefault();
    }

    /**
     * Processes the action. If source became active, it triggers a gamification score change
     * event. Use negative {@link #scoreDelta} in order to punish, or positive to reward.
     *
     * @param source source that has changed status
     * @param active status of source
     */
    @Override
    public void onSourceStateChanged(FlowNode source, boolean active) {
        // The event is posted before trigger(), so the score changes before the following flow
        // nodes run. Inactive transitions do nothing.
        if (active) {
            eventBus.post(new ChangeGamificationScoreEvent(
                    ChangeGamificationScoreEvent.class.getSimpleName(), scoreDelta));
            trigger();
        }
    }
}
