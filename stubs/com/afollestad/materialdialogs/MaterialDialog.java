// Replacement for material-dialogs 0.9.6.0 (built on android.support, which can't be had): the builder's
// calls the app makes (title, content, a progress bar, a negative button, colours) hand on to AppCompat's
// AlertDialog.
package com.afollestad.materialdialogs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

/**
 * Extends AppCompat's AlertDialog, while the library's MaterialDialog extends a plain Dialog and
 * inflates its own layout.
 */
public class MaterialDialog extends AlertDialog {
    private final Builder builder;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        if (builder.title != null) setTitle(builder.title);
        if (builder.content != null) setMessage(builder.content);
        setCancelable(builder.cancelable);
        if (builder.progress) {
            ProgressBar bar = builder.horizontal
                    ? new ProgressBar(builder.context, null, android.R.attr.progressBarStyleHorizontal)
                    : new ProgressBar(builder.context);
            bar.setIndeterminate(builder.indeterminate);
            bar.setMax(Math.max(builder.max, 0));
            if (builder.widgetColor != null) {
                bar.setIndeterminateTintList(ColorStateList.valueOf(builder.widgetColor));
                bar.setProgressTintList(ColorStateList.valueOf(builder.widgetColor));
            }
            int pad = (int) (24 * builder.context.getResources().getDisplayMetrics().density);
            setView(bar, pad, pad / 2, pad, 0);
        }
        // Only a negative button is wired, so onNegative only ever receives DialogAction.NEGATIVE;
        // the library's builder also has positive and neutral buttons with their own callbacks.
        if (builder.negativeText != null) {
            setButton(BUTTON_NEGATIVE, builder.negativeText, (d, which) -> {
                if (builder.onNegative != null) builder.onNegative.onClick(this, DialogAction.NEGATIVE);
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Button negative = getButton(BUTTON_NEGATIVE);
        if (negative != null && builder.negativeColor != null) negative.setTextColor(builder.negativeColor);
    }

    public void setContent(CharSequence content) {
        setMessage(content);
    }

    public interface SingleButtonCallback {
        void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
    }

    public static class Builder {
        protected final Context context;
        CharSequence title, content, negativeText;
        boolean cancelable = true, progress, indeterminate, horizontal;
        int max;
        Integer widgetColor, negativeColor;
        SingleButtonCallback onNegative;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        /** A progress bar: indeterminate, or up to max. */
        public Builder progress(boolean indeterminate, int max) {
            this.progress = true;
            this.indeterminate = indeterminate;
            this.max = max;
            return this;
        }

        /** true: an indeterminate bar is horizontal; false: it is a spinning circle. */
        public Builder progressIndeterminateStyle(boolean horizontal) {
            this.horizontal = horizontal;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder widgetColorRes(int colorRes) {
            widgetColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder negativeColorRes(int colorRes) {
            negativeColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder negativeText(int textRes) {
            negativeText = context.getText(textRes);
            return this;
        }

        public Builder onNegative(@NonNull SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
