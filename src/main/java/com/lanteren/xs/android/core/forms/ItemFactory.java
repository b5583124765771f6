package com.lanteren.xs.android.core.forms;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.model.Lib;
import com.lanteren.xs.android.core.utils.ObjectCreator;
import com.lanteren.xs.android.stdlib.itemformats.TextItem;

import java.util.HashMap;

import org.javarosa.core.model.instance.TreeElement;
import org.javarosa.form.api.FormEntryPrompt;
import org.raltalor.collect.android.logic.IFormController;

import timber.log.Timber;

/**
 * Creates a {@link QuestionWidget} based on the appearance field of a xform
 */
public class ItemFactory {

	/**
	 * Creates a {@link QuestionWidget} based on the appearance field of a xform
	 * 
	 * @param prompt - Used to get the appearance of the xform field
	 * @param context - The context used to create the widget
	 * @param fem - The form controller passed to the widget
	 * 
	 * @return The created {@link QuestionWidget}, or a {@link TextItem} if creation failed
	 */
	public static QuestionWidget createWidgetFromPrompt(final FormEntryPrompt prompt, final Context context, IFormController fem) {
		// A missing appearance is treated as empty, which never matches the prefix below and so
		// yields a plain TextItem.
		String type = prompt.getAppearanceHint();
		if (type == null) {
			type = "";
		}
		QuestionWidget qw = null;
		// Only appearances under the stdlib itemformats package are created reflectively. Anything
		// else falls back to a TextItem.
		if (type.startsWith("com.lanteren.xs.android.stdlib.itemformats")) {
			try {
				Lib.libsToString(lanterenXS.getInstance().getDbHelper().getLibDao().queryForAll());

				// The order must match params: the created class needs a constructor taking
				// exactly (Context, FormEntryPrompt, IFormController).
				Class[] param = {Context.class, FormEntryPrompt.class, IFormController.class};
				Object[] params = {context, prompt, fem};
				HashMap<String, String> properties = null;
				// When the prompt has no properties, null is passed rather than an empty map. With
				// duplicate property names, the last value wins.
				if(prompt.getQuestion().getAdditionalAttributes() != null){
					properties = new HashMap<>();
					for(TreeElement el: prompt.getQuestion().getAdditionalAttributes())
						properties.put(el.getName(), el.getAttributeValue());
				}
				qw = (QuestionWidget) ObjectCreator.Create(context, type, properties, param, params );
			} catch (Exception e) {
				// Shows only the simple class name in the toast. For example,
				// "com.lanteren.xs.android.stdlib.itemformats.Foo" gives "Foo".
				String info = type.substring(type.lastIndexOf(".")+1).trim();
				lanterenXS.getInstance().showToast(context.getString(R.string.error_old_app_itemformat) + info, Toast.LENGTH_LONG);
				String str = "Exception creating the item format for appearance: " + type + " Error: " + e.getMessage();
                Timber.log(Log.ERROR, e, str);
                Timber.e(e);
			}
			// Covers both a thrown exception and a creation that returned null, so the caller
			// always receives a widget.
			if (qw == null){
				qw = new TextItem(context, prompt, fem);
			}
		} else {
			qw = new TextItem(context, prompt, fem);
		}

		return qw;
	}
}
