package com.lanteren.xs.android.stdlib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.InputStream;

import org.javarosa.core.reference.InvalidReferenceException;
import org.javarosa.core.reference.ReferenceManager;
import org.javarosa.form.api.FormEntryPrompt;

import timber.log.Timber;

public class Util {
	/**
	 * Loads an image bundled on the classpath under the item format resource folder; returns null
	 * when the resource is absent.
	 */
	public static Bitmap getResource(String img) {
		final String PATH = "com/lanteren/xs/android/stdlib/itemformats/res/";
		InputStream isImage = Util.class.getClassLoader().getResourceAsStream(PATH + img);
		if( isImage != null )
			return BitmapFactory.decodeStream(isImage);
		else
			return null;
	}

	/**
	 * @param packageName
	 * @param packageClass
	 * @param resourceName
	 * @return resource id or 0 if resource wasn't found
	 */
	public static int getResourseIdByName(String packageName, String packageClass, String resourceName) {
		Class r;
		try {
			r = Class.forName(packageName + ".R");

			Class[] classes = r.getClasses();
			Class desireClass = null;

			for (int i = 0; i < classes.length; i++) {
				// Nested class names have the form outer$inner, so the part after the dollar sign
				// is compared with packageClass.
				if (classes[i].getName().split("\\$")[1].equals(packageClass)) {
					desireClass = classes[i];
					break;
				}
			}

			if (desireClass != null)
				return desireClass.getField(resourceName).getInt(desireClass);
			else
				return 0;
		} catch (ClassNotFoundException e) {
			Timber.e(e);
		} catch (IllegalArgumentException e) {
			Timber.e(e);
		} catch (IllegalAccessException e) {
			Timber.e(e);
		} catch (SecurityException e) {
			Timber.e(e);
		} catch (NoSuchFieldException e) {
			Timber.e(e);
		}
		return 0;
	}

	/**
	 * Resolves the location of a media file a form is referring to, f.e. the
	 * media file for a video or audio recorder. A file name starting with a /
	 * is taken relative to the external storage directory.
	 * 
	 * @param formId
	 * @param prompt
	 * @param propertyName
	 * @return the resolved location, or null if the property is not set or cannot be resolved
	 */
	public static String setFileLocationString(String formId, FormEntryPrompt prompt, String propertyName) {
		try {
			String videoFilenamePath = prompt.getQuestion().getAdditionalAttribute(null, propertyName);

			// Null and empty properties both give a null result.
			if (videoFilenamePath != null && !videoFilenamePath.isEmpty()) {
				if (videoFilenamePath.charAt(0) == '/')
					videoFilenamePath = Environment.getExternalStorageDirectory() + videoFilenamePath;
				else {
					ReferenceManager ref = ReferenceManager.instance();
					videoFilenamePath = ref.DeriveReference("jr://" + formId + "/" + videoFilenamePath).getLocalURI();
				}
			} else {
				videoFilenamePath = null;
			}

			return videoFilenamePath;
		} catch (InvalidReferenceException e) {
			Timber.e(e);
		}

		return null;
	}
}
