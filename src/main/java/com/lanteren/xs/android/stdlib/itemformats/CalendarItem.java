/*
 * Form item that shows an agenda of calendar events kept as a JSON list in the shared variable
 * CAL_EVENT_LIST and lets the user add or edit one event. init must run first: it loads the event
 * set, fixes the allowed date window, restores any earlier answer and builds the Add or the
 * View/Edit layout. In Add mode a floating button opens the entry dialog empty; in Edit mode
 * tapping an event that has not ended opens it with that event. When the dialog completes, the
 * event becomes the item's answer, replaces its older version in the set, is pushed to
 * CalendarManager and written back to the variable as JSON.
 */
package com.lanteren.xs.android.stdlib.itemformats;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;

import com.github.tibolte.agendacalendarview.AgendaCalendarView;
import com.github.tibolte.agendacalendarview.CalendarManager;
import com.github.tibolte.agendacalendarview.CalendarPickerController;
import com.github.tibolte.agendacalendarview.models.CalendarEvent;
import com.github.tibolte.agendacalendarview.models.DayItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanteren.xs.android.annotations.ItemFormatAnnotation;
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.sampling.variables.Variable;
import com.lanteren.xs.android.stdlib.itemformats.calendar.CalendarEntryDialogFragment;
import com.lanteren.xs.android.stdlib.itemformats.calendar.CalendarEventComparator;
import com.lanteren.xs.android.stdlib.itemformats.calendar.DateCalendarEvent;
import com.lanteren.xs.android.stdlib.itemformats.calendar.DateRenderer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;

import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.core.model.data.StringData;
import org.javarosa.form.api.FormEntryPrompt;
import org.raltalor.collect.android.logic.IFormController;

@ItemFormatAnnotation(
        weight = "30",
        category = "Date & Time",
        appearance = "com.lanteren.xs.android.stdlib.itemformats.CalendarItem",
        visibility = Level.DEVELOPER,
        description = "Calendar to add or edit Participant Time Triggers",
        name = "Calendar",
        datatype = "string",
        control = "input"
)
public class CalendarItem extends AutoAdvanceItemFormat implements CalendarPickerController {

    /**
     * All events of the shared list, parsed from CAL_EVENT_LIST in init; saveCalendarEvent changes
     * it and serializes it back, so it is the in-memory copy of that variable.
     */
    private SortedSet<CalendarEvent> calendarEventSet;
    private Variable eventListVar;
    private FragmentManager supportFragmentManager;
    /**
     * Allowed planning window, computed once in init from the time init runs and handed both to
     * the agenda view and to every entry dialog.
     */
    private Calendar maxDate, minDate;
    /**
     * The one event this item created or edited; while it is non-null, Add mode hides its button
     * and Edit mode refuses a second change.
     */
    private CalendarEvent answerEvent;
    private FloatingActionButton floatingActionButton;

    /**
     * Length of the window in weeks; for example 2 puts maxDate two weeks after init.
     */
    @ItemFormatPropertyAnnotation(
            visibility = Level.DEVELOPER,
            name = "Maximal Planning Period",
            description = "Sets the maximal planning period in weeks.",
            defaultValue = "1",
            validation = "required:true, digits:true, min:1")
    public Integer maxPlanningPeriod = 1;

    /**
     * Only the exact, case-sensitive value "Add" selects the add layout; every other value gets
     * the View/Edit layout, and only "Edit" lets a tapped event open the dialog.
     */
    @ItemFormatPropertyAnnotation(
            visibility = Level.DEVELOPER,
            name = "Calendar Mode",
            description = "Sets the Calendar Mode. Options [View, Add, Edit]",
            defaultValue = "View",
            validation = "required:true, oneOf: [\"View\", \"Add\", \"Edit\"]")
    public String calendarMode = "View";

    /**
     * Minutes added to the current time to get minDate; for example 5 with init at 14:00 gives a
     * window that starts at 14:05.
     */
    @ItemFormatPropertyAnnotation(
            visibility = Level.DEVELOPER,
            name = "Lead Time",
            description = "Time range in minutes which must be before a new events start time (usually the same as in calendar trigger)",
            defaultValue = "5",
            validation = "required:true, digits:true, min:0, max:60")
    public Integer leadTime = 5;

    public CalendarItem(Context context, FormEntryPrompt prompt, IFormController formController) {
        super(context, prompt, formController);
    }

    @Override
    public void init() {
        super.init();

        // The default "[]" is an empty JSON array, so a variable created here yields an empty
        // event set.
        eventListVar =  Variable.getOrCreateVariable("CAL_EVENT_LIST", "String", "[]");
        calendarEventSet = DateCalendarEvent.getDateCalendarSetFromJson(eventListVar.getValue());
        // The context must be an AppCompatActivity, or this cast throws a ClassCastException; the
        // fragment manager is used to show and later find the dialog.
        supportFragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();

        // Must run before either layout is built, since initCalendar and the dialog arguments read
        // minDate and maxDate.
        setMinAndMaxCalendar();

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // Load answerEvent
        if (mPrompt.getAnswerValue() != null) {
            // Restoring the saved answer makes a reopened screen keep its one-event limit: the add
            // button stays hidden and Edit mode shows its "already changed" toast.
            answerEvent = DateCalendarEvent.getDateCalendarEventFromJson(mPrompt.getAnswerText());
        }

        if (calendarMode.equals("Add")) {
            configureAddMode(inflater, layoutParams);
        } else {
            configureViewOrEditMode(inflater, layoutParams);
        }
    }

    private void configureAddMode(LayoutInflater inflater, LinearLayout.LayoutParams layoutParams) {

        // The add layout is inflated with no parent and then attached through addView with
        // MATCH_PARENT parameters.
        CoordinatorLayout mainLayout = (CoordinatorLayout) inflater.inflate(R.layout.item_calendar_add_entry, null);
        // Get FloatingActionButton
        floatingActionButton = (FloatingActionButton) mainLayout.findViewById(R.id.add_calendar_entry);
        floatingActionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null event makes the dialog start empty, for a new entry.
                createAndShowCalendarEntryDialogFragment(null);
            }
        });
        // Hide floatingActionButton if an event was set
        if (answerEvent != null) {
            floatingActionButton.setVisibility(View.GONE);
        }
        // The add layout's agenda view is passed in, so findViewById inside initCalendar searches
        // only that layout.
        initCalendar(mainLayout, minDate, maxDate);
        addView(mainLayout, layoutParams);
    }

    private void configureViewOrEditMode(LayoutInflater inflater, LinearLayout.LayoutParams layoutParams) {
        // Here the layout is inflated straight into this view, so initCalendar can search this for
        // the agenda view.
        inflater.inflate(R.layout.item_calendar, this);
        AgendaCalendarView calendar = initCalendar(this, minDate, maxDate);
        calendar.setLayoutParams(layoutParams);
    }

    /**
     * Builds the dialog's arguments: the event to edit if any, plus the window bounds so the
     * dialog can hold picks within them.
     */
    private void createAndShowCalendarEntryDialogFragment(CalendarEvent event) {
        CalendarEntryDialogFragment calendarEntryDialogFragment = new CalendarEntryDialogFragment();
        Bundle bundle = new Bundle();
        if (event != null) {
            // An event passed in must be a DateCalendarEvent, since only that type is put into the
            // bundle as a Parcelable.
            DateCalendarEvent dateCalendarEvent = (DateCalendarEvent) event;
            bundle.putParcelable("CAL_EVENT_KEY", dateCalendarEvent);
        }
        bundle.putSerializable("MIN_DATE_KEY", minDate);
        bundle.putSerializable("MAX_DATE_KEY", maxDate);
        calendarEntryDialogFragment.setArguments(bundle);
        // The tag "calendar" is what reconnectDialogWithCompleteListener searches for to attach
        // this listener again.
        calendarEntryDialogFragment.setOnCompleteListener(onCompleteListener);
        calendarEntryDialogFragment.show(supportFragmentManager, "calendar");
    }

    /**
     * Copies the set into a list and sorts it with CalendarEventComparator before handing it to
     * the view, with the month header and floating indicator turned off and dates drawn by
     * DateRenderer.
     */
    private AgendaCalendarView initCalendar(ViewGroup view, Calendar minDate, Calendar maxDate) {
        AgendaCalendarView calendar = (AgendaCalendarView) view.findViewById(R.id.agenda_calendar_view);
        calendar.enableCalenderView(false);
        calendar.enableFloatingIndicator(false);
        List<CalendarEvent> eventList  = new ArrayList<>(calendarEventSet);
        Collections.sort(eventList, CalendarEventComparator.getInstance());
        calendar.init(eventList, minDate, maxDate, Locale.getDefault(), this);
        calendar.addEventRenderer(new DateRenderer());
        return calendar;
    }

    /**
     * Both bounds are relative to the moment of the call; with leadTime 5 and maxPlanningPeriod 1,
     * an init at Monday 10:00 gives 10:05 that Monday up to 10:00 the next Monday.
     */
    private void setMinAndMaxCalendar() {
        minDate = Calendar.getInstance();
        minDate.add(Calendar.MINUTE, leadTime);

        maxDate = Calendar.getInstance();
        // Adding to WEEK_OF_MONTH moves the date forward by whole weeks and rolls into the next
        // month when needed.
        maxDate.add(Calendar.WEEK_OF_MONTH, maxPlanningPeriod);
    }

    /**
     * Kept in a final field so the same listener can be given to a new dialog and reattached to an
     * existing one.
     */
    private final CalendarEntryDialogFragment.OnCompleteListener onCompleteListener = new CalendarEntryDialogFragment.OnCompleteListener() {
        @Override
        public void onComplete(CalendarEvent calendarEvent) {
            // The answer is the object returned by copy(), not the instance the dialog handed
            // back.
            answerEvent = calendarEvent.copy();
            // The button exists only in Add mode, so it is null after the View/Edit layout is
            // built.
            if (floatingActionButton != null) {
                floatingActionButton.setVisibility(View.GONE);
            }
            saveCalendarEvent();
        }
    };

    /**
     * Applies answerEvent to the shared list, the calendar view's events and the variable, in that
     * order.
     */
    private void saveCalendarEvent() {
        // An element equal to the answer is removed first so that an edited event replaces its old
        // version instead of sitting beside it; with a set {A, B} and B edited to B2, the result
        // is {A, B2}.
        if (calendarEventSet.contains(answerEvent)) {
            calendarEventSet.remove(answerEvent);
        }
        calendarEventSet.add(answerEvent);
        List<CalendarEvent> eventList  = new ArrayList<>(calendarEventSet);
        Collections.sort(eventList, CalendarEventComparator.getInstance());
        // Clear current event list to prevent to add the same event multiple times
        CalendarManager.getInstance(getContext()).getEvents().clear();
        // Reloads the sorted list into the CalendarManager instance so the agenda shows the
        // change.
        CalendarManager.getInstance(getContext()).loadEvents(eventList);
        // Add serialized list to variable
        eventListVar.setValue(DateCalendarEvent.getJson(calendarEventSet));

        // Auto Advance, if event was selected
        if (autoAdvance) {
            // Runs only after the variable holds the new list, so the next screen reads the
            // updated events.
            listener.advance();
        }
    }

    /**
     * Finds the dialog by its "calendar" tag and sets onCompleteListener on it again, so a dialog
     * that is already showing reports back to this item.
     */
    public void reconnectDialogWithCompleteListener() {
        CalendarEntryDialogFragment calendarEntryDialogFragment = (CalendarEntryDialogFragment) supportFragmentManager.findFragmentByTag("calendar");
        if (calendarEntryDialogFragment != null) {
            calendarEntryDialogFragment.setOnCompleteListener(onCompleteListener);
        }
    }

    /**
     * Empty on purpose, so no long-click listener is attached to this item.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener longClickListener) {
    }

    /**
     * The answer is the JSON of answerEvent alone, not of the whole list; with no event picked it
     * is null.
     */
    @Override
    public IAnswerData getAnswer() {
        if (answerEvent != null) {
            return new StringData(DateCalendarEvent.getJson(answerEvent));
        } else {
            return null;
        }
    }

    /**
     * Empty, so clearing leaves both answerEvent and the stored event list unchanged.
     */
    @Override
    public void clearAnswer() {
    }

    /**
     * Gaining focus reattaches the completion listener to a dialog that is still showing.
     */
    @Override
    public void setFocus(Context context) {
        reconnectDialogWithCompleteListener();
    }

    /**
     * Selecting a day does nothing; only event taps are handled.
     */
    @Override
    public void onDaySelected(DayItem dayItem) {

    }

    /**
     * Edit mode only; when an event has already been changed, or when the current time is not
     * before the tapped event's end time, a toast is shown instead of the dialog.
     */
    @Override
    public void onEventSelected(CalendarEvent calendarEvent) {
        if (calendarMode.equals("Edit")) {
            // Allow only one event to be changed
            if (answerEvent == null) {
                // Allow only to change an event that has not ended yet
                if (Calendar.getInstance().before(calendarEvent.getEndTime())) {
                    // For example, at 12:00 an event ending at 12:30 opens the dialog, while one
                    // that ended at 11:00 gets the "already started" toast.
                    createAndShowCalendarEntryDialogFragment(calendarEvent);
                } else {
                    lanterenXS.getInstance().showToast(getContext().getString(R.string.calendar_item_error_event_already_started),
                            Toast.LENGTH_LONG);
                }
            } else {
                lanterenXS.getInstance().showToast(getContext().getString(R.string.calendar_item_error_event_already_changed),
                        Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Scrolling to a date needs no handling here.
     */
    @Override
    public void onScrollToDate(Calendar calendar) {

    }

}
