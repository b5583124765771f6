/*
 * Runs initComplexFunctionality in doInBackground on every widget of an ODKView that sets
 * hasComplexFunctionality, then hands the view and animation type to the listener on the UI
 * thread. The setters must be called before execute; odkView has to be set, while a null listener
 * only means no callback.
 */
package org.raltalor.collect.android.tasks;

import android.os.AsyncTask;

import com.lanteren.xs.android.core.forms.QuestionWidget;

import org.raltalor.collect.android.activities.FormEntryActivity;
import org.raltalor.collect.android.listeners.OnInitializedListener;
import org.raltalor.collect.android.views.ODKView;

/**
 * Runs the slow part of a screen's widgets (initComplexFunctionality) off the UI thread and
 * then tells the listener the screen is ready.
 */
public class ComplexWidgetInitializationTask extends AsyncTask<Void, Void, Void> {
    private ODKView odkView;
    private FormEntryActivity.AnimationType type;
    private OnInitializedListener listener;

    public void setOdkView(ODKView odkView) {
        this.odkView = odkView;
    }

    public void setType(FormEntryActivity.AnimationType type) {
        this.type = type;
    }

    public void setListener(OnInitializedListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Widgets without the flag are skipped; this loop runs on the worker thread, not the UI
        // thread.
        for (QuestionWidget widget : odkView.getWidgets()) {
            if (widget.hasComplexFunctionality) {
                widget.initComplexFunctionality();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (listener != null) {
            listener.onInitialized(odkView, type);
        }
    }
}
