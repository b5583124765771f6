package com.lanteren.xs.android.stdlib.itemformats.chronosheet.sleep;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.stdlib.itemformats.SleepLogItem;

/***
 * A class to hold the information for a two digit time number and three state display color from yellow to blue to grey.
 *
 */

public class SleepLogging extends LinearLayout {

    // definition of colors used by the GUI
    public final static int SLEEP_LOGGING_COLOR_BLACK	= 0xFF000000;
    public final static int SLEEP_LOGGING_COLOR_GREY	= 0x44555555;
    public final static int SLEEP_LOGGING_COLOR_BLUE	= 0x440000FF;
    public final static int SLEEP_LOGGING_COLOR_YELLOW	= 0x44FFFF00;

    private int curState = 0;
    private int time = 0;
    private SleepLogItem sleepLogItem = null;

    private TextView mTextView;
    private ImageButton mImgButton;
    private final String NUMBER_FORMAT = ":00";

    /**
     * Reads the time label from the first styled attribute, inflates the box and shows the state 0
     * symbols.
     */
    public SleepLogging(Context context, AttributeSet attrs) {
        super(context, attrs);
        sleepLogItem = (SleepLogItem)this.getParent();

        // Load attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SleepLogging, 0, 0);
        String strTime = a.getString(0);
        a.recycle();

        // configure layout
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setPadding(5, 5, 5, 5);

        // inflate view
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.item_chronorecord_sleep_box, this, true);

        // Get the children
        mTextView = (TextView) this.getChildAt(0);
        mTextView.setText(strTime);
        mTextView.setTextColor(SLEEP_LOGGING_COLOR_BLACK);
        // Relies on the inflated layout putting the TextView first and the ImageButton second.
        mImgButton = (ImageButton) this.getChildAt(1);

        // prepare button for later display
        setImageButtonSymbols();

        // setup onclick listener for button
        mImgButton.setOnClickListener(imgButtonHandler);

    }

    /**
     * For internal use: Sets icon and color according to different sleep states. This is the GUI and therefore also passes changes to SleepLogItem
     */
    private void setImageButtonSymbols() {

        // change image and stateNumber according to sleep state
        switch (curState) {
            case 0:
                mImgButton.setBackgroundResource(R.drawable.chronorecord_awake_noun_project_3516);
                setBackgroundColor(SLEEP_LOGGING_COLOR_YELLOW);
                break;
            case 1:
                mImgButton.setBackgroundResource(R.drawable.chronorecord_bed_awake_noun_project_18304);
                setBackgroundColor(SLEEP_LOGGING_COLOR_BLUE);
                break;
            case 2:
                mImgButton.setBackgroundResource(R.drawable.chronorecord_bed_sleep_noun_project_18304);
                setBackgroundColor(SLEEP_LOGGING_COLOR_GREY);
                break;
        }

        // update sleep log model
        SleepLogItem.setState(time, curState);
    }


    /**
     * Persists only the sleep state across configuration changes; the time and label are not part
     * of the saved state.
     */
    static class SavedState extends BaseSavedState {
        int stateToSave;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Reads fields in the same order writeToParcel writes them, after the superclass
            // state.
            this.stateToSave = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Any field added here must also be read back in SavedState(Parcel) at the same
            // position.
            out.writeInt(this.stateToSave);
        }

        //required field that makes Parcelables from a Parcel
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    @Override
    public Parcelable onSaveInstanceState() {
        //begin boilerplate code that allows parent classes to save state
        Parcelable superState = super.onSaveInstanceState();
        // Wraps the parent's state so onRestoreInstanceState can hand it back unchanged.
        SavedState ss = new SavedState(superState);
        //end

        ss.stateToSave = this.curState;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        //begin boilerplate code so parent classes can restore state
        if(!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());
        //end

        this.curState = ss.stateToSave;
        // Redraws the icon and background for the restored state and pushes it to the model again.
        setImageButtonSymbols();
    }

	
	/*** Getter and Setter ***/

    /**
     * Sets the state of this three state button.
     * @param sleepState 0 when awake, 1 when in bed, 2 when asleep.
     */
    public void setState(int sleepState) {
        // Expects 0, 1 or 2; any other value keeps the old icon and background, but the value is
        // still stored and passed to the model.
        curState = sleepState;
        setImageButtonSymbols();
    }

    /**
     * Gets the state of this three state button.
     * @return Number of state when awake, in bed, or asleep.
     */
    public int getState() {
        return curState;
    }

    /**
     * Set the two digit numbered time for this button.
     *
     * @param int_time 24 hour format.
     */
    public void setTime(int int_time) {
        // Builds a one hour range label, for example 9 gives "09:00–10:00" and 23 gives
        // "23:00–24:00".
        time = int_time;
        String time_string;
        if (int_time < 10) time_string = "0";
        else time_string = "";

        time_string += "" + int_time;

        time_string += NUMBER_FORMAT + "–";
        // The upper bound is not wrapped, so the hour after 23 is shown as 24.
        if (int_time + 1 < 10) time_string += "0";
        time_string += "" + (int_time + 1);

        mTextView.setText(time_string + NUMBER_FORMAT);
    }

    /**
     * @return time for this button in 24 hour format.
     */
    public int getTime() {
        return time;
    }


    // Image Button Listener
    View.OnClickListener imgButtonHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // change image and stateNumber according to sleep state
            curState = (curState+1) % 3;
            setImageButtonSymbols();
        }
    };
}
