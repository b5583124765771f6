/*
 * Dialog for creating or editing a single calendar event. It loads the stored event list, fills
 * its fields from the fragment arguments or from defaults, and lets the user pick a date, a start
 * time and an end time through picker dialogs that update eventDate and the altered* fields. On
 * OK, createDateCalendarEvent combines eventDate with the picked times. isValidInput then checks
 * the bounds, overlaps and, in edit mode, whether anything changed, and only after that is the
 * event updated and passed to the listener. onCreate must run before onCreateDialog, because
 * initFieldsFromArguments reads eventList to choose a new id.
 */
package com.lanteren.xs.android.stdlib.itemformats.calendar;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.github.tibolte.agendacalendarview.models.CalendarEvent;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.fragments.RotatableDialogFragment;
import com.lanteren.xs.android.core.sampling.variables.Variable;
import com.lanteren.xs.android.core.utils.ActivityUtils;
import com.lanteren.xs.android.core.utils.CalendarUtil;
import com.rey.material.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;

public class CalendarEntryDialogFragment extends RotatableDialogFragment {

    /**
     * Argument keys: CAL_EVENT_KEY holds a parcelable event to edit, and the two date keys hold
     * serializable Calendar bounds; any absent value falls back to a default in
     * initFieldsFromArguments.
     */
    public final static String CAL_EVENT_KEY = "CAL_EVENT_KEY";
    public final static String MIN_DATE_KEY = "MIN_DATE_KEY";
    public final static String MAX_DATE_KEY = "MAX_DATE_KEY";

    /**
     * Both formats are fixed to 24-hour and day.month.year patterns with a German locale, whatever
     * the device locale is.
     */
    private final SimpleDateFormat hmFormat = new SimpleDateFormat("HH:mm", Locale.GERMAN);
    private final SimpleDateFormat dateFormatLocal = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);

    private EditText titleEditText;
    private Spinner dateText;
    private Spinner startTimeText;
    private Spinner endTimeText;

    private Calendar maxDate;
    private Calendar minDate;
    /**
     * Start and end times picked by the user, initially the event's own start and end; they are
     * combined with eventDate when OK is pressed.
     */
    private Calendar alteredStartDate;
    private Calendar alteredEndDate;
    /**
     * Day of the event; set from the event's start and replaced whenever the date picker returns.
     */
    private Calendar eventDate;
    /**
     * Set to "1" or "0" only after a successful edit, to record whether start or end changed;
     * creating an event leaves it untouched.
     */
    private Variable timeWasChangedVariable;
    private DateCalendarEvent dateCalendarEvent;
    /**
     * Cleared in initFieldsFromArguments when no event argument is given, so a missing event means
     * a new one is being created.
     */
    private boolean isEditMode = true;
    private CalendarEntryDialogFragment.OnCompleteListener onCompleteListener;
    /**
     * Events parsed from the stored JSON list in onCreate; used for the overlap checks and to
     * derive a new event's id.
     */
    private SortedSet<CalendarEvent> eventList;

    public interface OnCompleteListener {

        void onComplete(CalendarEvent dateCalendarEvent);
    }

    /**
     * Opens in 24-hour mode, preset to the hour and minute of the given calendar, so the picker
     * starts at the time currently chosen.
     */
    private TimePickerDialog getTimePicker(TimePickerDialog.OnTimeSetListener l, Calendar alteredStartTime) {
        int hour = alteredStartTime.get(Calendar.HOUR_OF_DAY);
        int minute = alteredStartTime.get(Calendar.MINUTE);
        return new TimePickerDialog(getContext(), l, hour, minute, true);
    }



    /**
     * Rebuilds each spinner with a single-entry adapter that shows the event's date, start or end;
     * the spinners only display values, and tapping them opens pickers. When disabled, date, start
     * and title are locked and use the disabled item layout, while the end time always stays
     * editable.
     */
    private void enableViews(boolean enabled) {

        dateText.setAdapter(new ArrayAdapter<>(requireContext(), enabled ? R.layout.support_simple_spinner_dropdown_item : com.lanteren.xs.android.core.R.layout.support_simple_spinner_dropdown_item_disabled, Collections.singletonList(dateFormatLocal.format(dateCalendarEvent.getStartTime().getTime()))));

        startTimeText.setAdapter(new ArrayAdapter<>(requireContext(), enabled ? R.layout.support_simple_spinner_dropdown_item : com.lanteren.xs.android.core.R.layout.support_simple_spinner_dropdown_item_disabled, Collections.singletonList(hmFormat.format(dateCalendarEvent.getStartTime().getTime()))));

        endTimeText.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.support_simple_spinner_dropdown_item, Collections.singletonList(hmFormat.format(dateCalendarEvent.getEndTime().getTime()))));

        if (!enabled) {
            startTimeText.setEnabled(false);
            dateText.setEnabled(false);
            titleEditText.setEnabled(false);
        }
    }

    /**
     * checks for the newly set start and end date if it overlaps with any existing events, if yes returns false
     *
     * @return true if does not overlap with existing events, else false
     */
    private boolean eventIsNotOverlapping(Calendar start, Calendar end) {
        final List<CalendarEvent> events = new ArrayList<>(eventList);
        Collections.sort(events, CalendarEventComparator.getInstance());
        for (CalendarEvent cEvent : events) {
            // The event being edited is skipped by id, so it never conflicts with its own old
            // times.
            if (cEvent.getId() == dateCalendarEvent.getId()) {
                continue;
            }

            // A conflict is any endpoint lying strictly inside another event, another event's
            // start or end lying strictly inside this one, or any pair of endpoints being equal.
            // Touching counts: with an existing 10:00-10:30 event, a new 10:30-11:00 fails because
            // its start equals that event's end.
            if ((start.after(cEvent.getStartTime()) && start.before(cEvent.getEndTime()))
                    || (end.after(cEvent.getStartTime()) && end.before(cEvent.getEndTime()))
                    || (cEvent.getStartTime().after(start) && cEvent.getStartTime().before(end))
                    || cEvent.getEndTime().after(start) && cEvent.getEndTime().before(end)
                    || end.compareTo(cEvent.getEndTime()) == 0
                    || start.compareTo(cEvent.getStartTime()) == 0
                    || start.compareTo(cEvent.getEndTime()) == 0
                    || end.compareTo(cEvent.getStartTime()) == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * gets the title from edit text field
     *
     * @return the title
     */
    private String getTitle() {
        String title;
        // An empty field falls back to the default title string, which is also the hint shown for
        // new events.
        if (!titleEditText.getText().toString().equals("")) {
            title = titleEditText.getText().toString();
        } else {
            title = getString(com.lanteren.xs.android.core.R.string.date_calendar_event_default_title);
        }
        return title;
    }

    /**
     * Must run after onCreate, since the id of a new event is derived from eventList.
     */
    private void initFieldsFromArguments() {
        if (getArguments() != null) {
            // Arguments may be missing or partial; each null bound is filled with a default below.
            minDate = (Calendar) getArguments().getSerializable(MIN_DATE_KEY);
            maxDate = (Calendar) getArguments().getSerializable(MAX_DATE_KEY);
            dateCalendarEvent = getArguments().getParcelable(CAL_EVENT_KEY);
        }

        if (minDate == null) {
            // The default lower bound is five minutes from now; a new event also uses this minDate
            // as its default start.
            minDate = Calendar.getInstance();
            minDate.add(Calendar.MINUTE, 5);
        }
        // Picked times carry no seconds, so the bound is cut to the minute; a start in minDate's
        // own minute, such as the default one, then passes the check on OK.
        minDate.set(Calendar.SECOND, 0);
        minDate.set(Calendar.MILLISECOND, 0);

        if (maxDate == null) {
            // The default upper bound is one week from now.
            maxDate = Calendar.getInstance();
            maxDate.add(Calendar.WEEK_OF_MONTH, 1);
        }

        if (dateCalendarEvent == null) {
            isEditMode = false;
            eventDate = CalendarUtil.INSTANCE.getDateCalendar(Calendar.getInstance());
            // The new id is one past the id of the set's last element, or 0 when the set is empty;
            // for example, a last id of 7 gives 8.
            long id = eventList.size() == 0 ? 0L : eventList.last().getId() + 1;
            // The default end is 30 minutes after minDate, so with minDate at 14:05 a new event
            // runs from 14:05 to 14:35.
            Calendar end = Calendar.getInstance();
            end.setTime(minDate.getTime());
            end.add(Calendar.MINUTE, 30);
            dateCalendarEvent = new DateCalendarEvent(id, getContext().getString(com.lanteren.xs.android.core.R.string.date_calendar_event_default_title), minDate, end);
        }

        // In both modes eventDate comes from the event's start, so the date spinner begins on the
        // event's day.
        eventDate = CalendarUtil.INSTANCE.getDateCalendar(dateCalendarEvent.getStartTime());
        // The pickers start from the event's current times; if the user never touches them, these
        // values are combined with eventDate unchanged.
        alteredEndDate = dateCalendarEvent.getEndTime();
        alteredStartDate = dateCalendarEvent.getStartTime();
    }

    private View initViews() {
        // Inflated without a parent because the view is handed to the AlertDialog builder.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(com.lanteren.xs.android.core.R.layout.add_calendar_item_dialog, null);
        titleEditText = (EditText) dialogView.findViewById(com.lanteren.xs.android.core.R.id.calendar_item_title);
        dateText = (Spinner) dialogView.findViewById(com.lanteren.xs.android.core.R.id.calendar_item_date);
        startTimeText = (Spinner) dialogView.findViewById(com.lanteren.xs.android.core.R.id.calendar_item_start_time);
        endTimeText = (Spinner) dialogView.findViewById(com.lanteren.xs.android.core.R.id.calendar_item_end_time);
        return dialogView;
    }

    /**
     * Checks run in order, and the first failure shows a toast and returns false: range first,
     * then overlap, then in edit mode whether anything changed. Only an edit that passes writes
     * timeWasChangedVariable: "1" when start or end differ from the stored event, "0" when only
     * the title changed.
     */
    private boolean isValidInput(Calendar start, Calendar end) {
        // The minDate bound only applies while the date spinner is enabled; a past event in edit
        // mode has it disabled and may keep a start before minDate. Start may equal minDate but not
        // precede it; start must be strictly before end, and end strictly before maxDate.
        if (!(start.before(end)) || (dateText.isEnabled() && start.before(minDate)) || !end.before(maxDate)) {
            lanterenXS.getInstance().showToast(getContext().getString(com.lanteren.xs.android.core.R.string.add_calendar_item_dialog_start_end_not_valid), Toast.LENGTH_LONG);
            return false;
        } else if (!eventIsNotOverlapping(start, end)) {
            lanterenXS.getInstance().showToast(getContext().getString(com.lanteren.xs.android.core.R.string.add_calendar_item_dialog_event_overlaps), Toast.LENGTH_LONG);
            return false;
        } else if (isEditMode) {
            if (!wasEventEdited(start, end)) {
                lanterenXS.getInstance().showToast(getContext().getString(com.lanteren.xs.android.core.R.string.add_calendar_item_dialog_event_not_edited), Toast.LENGTH_LONG);
                return false;
            } else {
                if (wereDatesEdited(start, end)) {
                    timeWasChangedVariable.setValue("1");
                } else {
                    timeWasChangedVariable.setValue("0");
                }
                return true;
            }
        }
        return true;
    }

    /**
     * settings up the spinner's onTouchListeners to show the correspoding picker dialogs and
     * filling the alteredDates with the selected date so the dateCalendarEvent object can be updated
     * with the new times/date
     *
     * @param dialogView the corresponding dialog view
     */
    private void setUpTimePickers(View dialogView) {
        dateText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Calendar now = Calendar.getInstance();
                    int year = now.get(Calendar.YEAR);
                    int month = now.get(Calendar.MONTH); // Note: zero based!
                    int day = now.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog d = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // Starts from today's calendar value and overwrites year, month and
                            // day, so only the picked day is kept.
                            eventDate = CalendarUtil.INSTANCE.getDateCalendar(Calendar.getInstance());
                            eventDate.set(Calendar.YEAR, year);
                            eventDate.set(Calendar.MONTH, monthOfYear);
                            eventDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            dateText.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.support_simple_spinner_dropdown_item, Collections.singletonList(dateFormatLocal.format(eventDate.getTime()))));
                        }
                    }, year, month, day);
                    // The picker allows days from now up to maxDate; the exact minDate check is
                    // done later in isValidInput.
                    d.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
                    d.getDatePicker().setMinDate(now.getTimeInMillis());
                    d.show();
                }
                // Returning true consumes every touch, so the spinner's own dropdown never opens;
                // only ACTION_DOWN opens a picker.
                return true;
            }
        });

        startTimeText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    TimePickerDialog d = getTimePicker(new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // Keeps the picked hour and minute; createDateCalendarEvent later
                            // combines them with eventDate.
                            alteredStartDate = CalendarUtil.INSTANCE.getTodayHourMinute(hourOfDay, minute);
                            startTimeText.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.support_simple_spinner_dropdown_item, Collections.singletonList(hmFormat.format(alteredStartDate.getTime()))));
                        }
                    }, alteredStartDate);
                    d.show();
                }
                return true;
            }
        });

        endTimeText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    TimePickerDialog d = getTimePicker(new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            alteredEndDate = CalendarUtil.INSTANCE.getTodayHourMinute(hourOfDay, minute);
                            endTimeText.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.support_simple_spinner_dropdown_item, Collections.singletonList(hmFormat.format(alteredEndDate.getTime()))));
                        }
                    }, alteredEndDate);
                    d.show();
                }
                return true;
            }
        });
    }

    /**
     * checks whether one of the event's properties was edited
     *
     * @return true if something was edited, else false
     */
    private boolean wasEventEdited(Calendar start, Calendar end) {
        return wasTitleEdited() || wereDatesEdited(start, end);
    }

    /**
     * checks whether the title was changed by the user
     *
     * @return true if yes, else false
     */
    private boolean wasTitleEdited() {
        // Applies the same empty-to-default rule as getTitle, so clearing the field when the
        // stored title is the default does not count as an edit.
        String title = !titleEditText.getText().toString().equals("") ? titleEditText.getText().toString() : getContext().getString(com.lanteren.xs.android.core.R.string.date_calendar_event_default_title);
        return !dateCalendarEvent.getTitle().equals(title);
    }

    /**
     * checks whether the start or end date changed
     *
     * @return true if yes, else false
     */
    private boolean wereDatesEdited(Calendar start, Calendar end) {
        // Uses Calendar.equals, which compares the instant and also the calendar's settings such
        // as time zone.
        return !dateCalendarEvent.getStartTime().equals(start) || !dateCalendarEvent.getEndTime().equals(end);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The time-changed variable starts empty and the event list defaults to an empty JSON
        // array, so eventList is empty when nothing has been stored.
        timeWasChangedVariable = Variable.getOrCreateVariable("1356164312146816_CALENDAR_TIME_WAS_CHANGED", "String", "");
        Variable calendarVariable = Variable.getOrCreateVariable("CAL_EVENT_LIST", "String", "[]");
        eventList = DateCalendarEvent.getDateCalendarSetFromJson(calendarVariable.getValue());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        initFieldsFromArguments();
        View dialogView = initViews();

        if (isEditMode) {
            titleEditText.setText(dateCalendarEvent.getTitle());
            titleEditText.setSelection(titleEditText.getText().length());
        } else {
            titleEditText.setHint(dateCalendarEvent.getTitle());
        }

        setUpTimePickers(dialogView);
        // Fields stay enabled when creating or when the event starts in the future; an event that
        // has already begun keeps only its end time editable.
        enableViews(!isEditMode || dateCalendarEvent.getStartTime().after(Calendar.getInstance()));

        // The OK button gets a null listener here; its real handler is attached in onStart, once
        // the dialog's buttons exist.
        return new AlertDialog.Builder(getContext())
                .setView(dialogView)
                .setPositiveButton(getContext().getString(com.lanteren.xs.android.core.R.string.ok), null)
                .setNegativeButton(com.lanteren.xs.android.core.R.string.cancel, null)
                .setCancelable(true)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        final AlertDialog d = (AlertDialog) getDialog();

        // Setting the listener directly on the button replaces the dialog's automatic dismiss, so
        // invalid input leaves the dialog open next to its toast.
        Button positiveButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null means validation failed and a toast has already been shown.
                DateCalendarEvent newDate = createDateCalendarEvent();
                if (newDate != null) {
                    if (onCompleteListener != null) {
                        onCompleteListener.onComplete(newDate);
                    }
                    //HIDE SOFT KEYBOARD
                    ActivityUtils.hideSoftKeyboard(v.getWindowToken(), getContext());
                    getDialog().dismiss();
                }
            }
        });
    }

    private DateCalendarEvent createDateCalendarEvent() {
        // Both ends are built from the same eventDate, each paired with its picked start or end
        // time.
        Calendar startTime = CalendarUtil.INSTANCE.getCalendarFromDateAndTime(eventDate, alteredStartDate);
        Calendar endTime = CalendarUtil.INSTANCE.getCalendarFromDateAndTime(eventDate, alteredEndDate);
        if (isValidInput(startTime, endTime)) {
            // The held event is updated in place and returned, not copied.
            dateCalendarEvent.setStartTime(startTime);
            dateCalendarEvent.setEndTime(endTime);
            dateCalendarEvent.setTitle(getTitle());
            return dateCalendarEvent;
        }
        return null;
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        super.show(fragmentManager, tag);
    }
}
