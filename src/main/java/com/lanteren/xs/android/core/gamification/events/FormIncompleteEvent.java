package com.lanteren.xs.android.core.gamification.events;

/**
 * Event indicating that a form was not completed.
 */
public class FormIncompleteEvent {
}
