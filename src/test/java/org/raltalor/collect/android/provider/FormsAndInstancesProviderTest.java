package org.raltalor.collect.android.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.raltalor.collect.android.provider.FormsProviderAPI.FormsColumns;
import org.raltalor.collect.android.provider.InstanceProviderAPI.InstanceColumns;
import org.raltalor.collect.android.utilities.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FormsAndInstancesProviderTest {
    private ContentResolver resolver;
    private File form;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(FormsProvider.class, FormsProviderAPI.AUTHORITY);
        Robolectric.setupContentProvider(InstanceProvider.class, InstanceProviderAPI.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        form = new File(RuntimeEnvironment.getApplication().getFilesDir(), "forms/mood.xml");
        form.getParentFile().mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/forms/mood.xml")) {
            Files.copy(in, form.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** A form is registered as the sync registers it, then opened by its URI as form entry opens it. */
    @Test
    public void registeredFormIsFoundAndOpenedByItsUri() throws Exception {
        HashMap<String, String> info = FileUtils.parseXML(form);
        assertEquals("Mood", info.get(FileUtils.TITLE));
        assertEquals("mood_form", info.get(FileUtils.FORMID));
        assertEquals("3", info.get(FileUtils.MODEL));
        assertEquals("7", info.get(FileUtils.UI));
        assertEquals("https://example.org/submit", info.get(FileUtils.SUBMISSIONURI));

        ContentValues v = new ContentValues();
        v.put(FormsColumns.FORM_FILE_PATH, form.getAbsolutePath());
        v.put(FormsColumns.JR_FORM_ID, info.get(FileUtils.FORMID));
        Uri uri = resolver.insert(FormsColumns.CONTENT_URI, v);

        assertEquals("vnd.android.cursor.item/vnd.odk.form", resolver.getType(uri));
        assertEquals(FormsColumns.CONTENT_TYPE, resolver.getType(FormsColumns.CONTENT_URI));
        try (Cursor c = resolver.query(FormsColumns.CONTENT_URI, null, "jrFormId like ?", new String[]{"mood_form"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(uri.getLastPathSegment(), c.getString(c.getColumnIndex(FormsColumns._ID)));
            assertEquals(form.getAbsolutePath(), c.getString(c.getColumnIndex("formFilePath")));
            assertEquals(form.getParent() + "/mood-media", c.getString(c.getColumnIndex(FormsColumns.FORM_MEDIA_PATH)));
            assertEquals(FileUtils.getMd5Hash(form), c.getString(c.getColumnIndex(FormsColumns.MD5_HASH)));
            assertEquals(32, c.getString(c.getColumnIndex(FormsColumns.MD5_HASH)).length());
            assertEquals("mood.xml", c.getString(c.getColumnIndex(FormsColumns.DISPLAY_NAME)));
        }
    }

    /** Deleting a form (as the app does on a new study) removes its file and media folder too. */
    @Test
    public void deletingAFormRemovesItsFiles() {
        File media = new File(FileUtils.getFormMediaPath(form.getAbsolutePath()));
        assertTrue(FileUtils.createFolder(media.getAbsolutePath()));
        ContentValues v = new ContentValues();
        v.put(FormsColumns.FORM_FILE_PATH, form.getAbsolutePath());
        Uri uri = resolver.insert(FormsColumns.CONTENT_URI, v);

        assertEquals(1, resolver.delete(uri, null, null));
        assertFalse(form.exists());
        assertFalse(media.exists());
        try (Cursor c = resolver.query(FormsColumns.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    /** Saved instances start incomplete; a new status is dated; the upload selects every one not yet submitted. */
    @Test
    public void uploadSelectsInstancesNotYetSubmitted() {
        Uri first = insertInstance("a/a.xml");
        Uri second = insertInstance("b/b.xml");
        assertEquals(InstanceColumns.CONTENT_ITEM_TYPE, resolver.getType(first));

        ContentValues undated = new ContentValues();
        undated.put(InstanceColumns.LAST_STATUS_CHANGE_DATE, 0);
        resolver.update(first, undated, null, null);
        ContentValues submitted = new ContentValues();
        submitted.put("status", "submitted");
        assertEquals(1, resolver.update(first, submitted, null, null));
        try (Cursor c = resolver.query(first, null, null, null, null)) {
            c.moveToFirst();
            assertTrue(c.getLong(c.getColumnIndex(InstanceColumns.LAST_STATUS_CHANGE_DATE)) > 0);
        }

        try (Cursor c = resolver.query(InstanceColumns.CONTENT_URI, null, "status" + "!=?", new String[]{"submitted"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(second.getLastPathSegment(), c.getString(c.getColumnIndex("_id")));
            assertEquals(InstanceProviderAPI.STATUS_INCOMPLETE, c.getString(c.getColumnIndex(InstanceColumns.STATUS)));
        }
    }

    /** After an upload the instance row goes, and with it the instance's own folder. */
    @Test
    public void deletingAnInstanceRemovesItsFolder() throws Exception {
        File instance = new File(RuntimeEnvironment.getApplication().getFilesDir(), "instances/mood_1/mood_1.xml");
        instance.getParentFile().mkdirs();
        assertTrue(instance.createNewFile());
        ContentValues v = new ContentValues();
        v.put(InstanceColumns.INSTANCE_FILE_PATH, instance.getAbsolutePath());
        Uri uri = resolver.insert(InstanceColumns.CONTENT_URI, v);

        assertEquals(1, resolver.delete(uri, null, null));
        assertFalse(instance.getParentFile().exists());
        assertTrue(instance.getParentFile().getParentFile().exists());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownTableIsRefused() {
        resolver.query(Uri.parse("content://" + FormsProviderAPI.AUTHORITY + "/other"), null, null, null, null);
    }

    private Uri insertInstance(String path) {
        ContentValues v = new ContentValues();
        v.put(InstanceColumns.INSTANCE_FILE_PATH, new File(RuntimeEnvironment.getApplication().getFilesDir(), path).getAbsolutePath());
        v.put(InstanceColumns.JR_FORM_ID, "mood_form");
        Uri uri = resolver.insert(InstanceColumns.CONTENT_URI, v);
        assertNotNull(uri);
        return uri;
    }
}
