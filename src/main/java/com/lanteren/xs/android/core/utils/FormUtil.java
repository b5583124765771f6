/*
 * Collects the Android permissions needed by the item formats that stored forms use. Each form
 * file path listed by the forms content provider is opened and scanned with an XML pull parser.
 * Every start tag whose appearance attribute names a class under the stdlib itemformats package is
 * loaded, and the androidPermissions of its ItemFormatAnnotation go into one shared set. A form
 * that cannot be read or parsed is logged and skipped, and a class that cannot be loaded produces
 * a toast instead of stopping the scan.
 */
package com.lanteren.xs.android.core.utils;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.lanteren.xs.android.annotations.ItemFormatAnnotation;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.stdlib.itemformats.ChoosePictureItem;
import com.lanteren.xs.android.stdlib.itemformats.PictureItem;

import java.io.FileReader;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.raltalor.collect.android.provider.FormsProviderAPI;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;

public class FormUtil {

    private static final String TAG = "FormUtil";

    public static Set<String> getFormPermissions(Context context) throws ExecutionException, InterruptedException, ClassNotFoundException {
        // get forms that are in the database from the ODK ContentProvider
        Set<String> permissions = new HashSet<>();
        String[] projection = new String[]{FormsProviderAPI.FormsColumns.FORM_FILE_PATH};
        Cursor query = context.getContentResolver().query(FormsProviderAPI.FormsColumns.CONTENT_URI, projection, null, null, null);
        if (query != null) {
            try {
            while (query.moveToNext()) {
                // Each row yields one form file; a bad file ends only its own scan, since the XML
                // and IO exceptions are caught inside this loop.
                String filePath = query.getString(query.getColumnIndex("formFilePath"));

                try (FileReader reader = new FileReader(filePath)) {
                    XmlPullParser parser = Xml.newPullParser();
                    // With namespace processing off, attributes are matched by their plain name,
                    // which is why getAttributeValue below passes a null namespace.
                    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    parser.setInput(reader);
                    int eventType = parser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.START_TAG) {
                            String appearance = parser.getAttributeValue(null, "appearance");
                            // The prefix test limits class loading to names under the stdlib
                            // itemformats package; any other appearance value is ignored.
                            if (appearance != null && appearance.startsWith("com.lanteren.xs.android.stdlib.itemformats")) {

                                try {
                                    Class<?> cls = context.getClassLoader().loadClass(appearance);
                                    for (Annotation a : cls.getAnnotations()) {
                                        if (a instanceof ItemFormatAnnotation) {
                                            permissions.addAll(Arrays.asList(((ItemFormatAnnotation) a).androidPermissions()));
                                            // The removal acts on the whole set, so
                                            // READ_MEDIA_IMAGES added earlier by another format is
                                            // dropped too, while a format handled later can add it
                                            // back.
                                            if ((cls == ChoosePictureItem.class) || cls == PictureItem.class) {
                                                if (new PermissionUtil().isPhotoPickerAvailable(context)) {
                                                    // if the Photo Picker is available, we do not need the READ_MEDIA_IMAGES permission
                                                    permissions.remove(Manifest.permission.READ_MEDIA_IMAGES);
                                                }
                                            }
                                        }
                                    }
                                } catch (ClassNotFoundException e) {
                                    // The toast ends in the class name with the package prefix cut
                                    // off, so it starts with a dot, e.g. .PictureItem; the scan
                                    // then carries on with the next tag.
                                    lanterenXS.getInstance().showToast(context.getString(R.string.error_old_app) + appearance.replace("com.lanteren.xs.android.stdlib.itemformats", ""), Toast.LENGTH_LONG);
                                }

                            }
                        }
                        // Advancing here is what moves the loop toward END_DOCUMENT; without it
                        // the loop would never end.
                        eventType = parser.next();
                    }

                } catch (XmlPullParserException e) {
                    Timber.log(Log.ERROR, e);
                } catch (IOException e) {
                    Timber.log(Log.ERROR, e);
                }
            }
            } finally {
                // Closing in finally releases the cursor even if something not caught per file is
                // thrown.
                query.close();
            }
        } else {
            Timber.log(Log.ERROR, new NullPointerException("Cursor is null!"));
        }
        return permissions;

    }

}
