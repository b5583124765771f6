package com.lanteren.xs.android.core.gamification.events;

/**
 * Event indicating that an alarm was dismissed.
 */
public class AlarmDismissedEvent {
}
