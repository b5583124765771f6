package org.raltalor.collect.android.tasks;

import android.os.AsyncTask;

import org.javarosa.core.model.FormDef;
import org.javarosa.core.model.FormIndex;
import org.javarosa.core.model.instance.InstanceInitializationFactory;
import org.javarosa.core.model.instance.TreeElement;
import org.javarosa.core.reference.PrefixedRootFactory;
import org.javarosa.core.reference.Reference;
import org.javarosa.core.reference.ReferenceManager;
import org.javarosa.core.reference.RootTranslator;
import org.javarosa.form.api.FormEntryController;
import org.javarosa.form.api.FormEntryModel;
import org.javarosa.xform.parse.XFormParser;
import org.javarosa.xform.util.XFormUtils;
import org.raltalor.collect.android.listeners.FormLoaderListener;
import org.raltalor.collect.android.logic.AbstractFormController;
import org.raltalor.collect.android.logic.FormController;
import org.raltalor.collect.android.logic.IFormController;
import org.raltalor.collect.android.logic.RandomFormController;
import org.raltalor.collect.android.utilities.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Loads an XForm file (the argument of execute) on a background thread: parses it, points
 * jr://images, jr://audio and jr://video at the form's media folder, fills in a saved instance
 * when one is given and builds the form controller (random order when asked).
 */
public class FormLoaderTask extends AsyncTask<String, String, IFormController> {
    /**
     * Path of a saved instance to restore; null or a missing file starts a new instance.
     */
    private final String mInstancePath;
    private final boolean isRandomized;
    /**
     * Handed only to RandomFormController, when isRandomized is set.
     */
    private final int count;
    private FormLoaderListener mStateListener;
    /**
     * Written on the worker thread and read in onPostExecute only when the result is null.
     */
    private String mErrorMsg;

    public FormLoaderTask(String instancePath, boolean isRandomized, int count) {
        mInstancePath = instancePath;
        this.isRandomized = isRandomized;
        this.count = count;
    }

    /** jr://file/<absolute path> references, read from and written to the file system. */
    private static class FileReferenceFactory extends PrefixedRootFactory {
        FileReferenceFactory() {
            super(new String[]{"file"});
        }

        @Override
        protected Reference factory(String terminal, String uri) {
            // The terminal may come with or without a leading slash; both give the same absolute
            // file.
            final File file = new File(terminal.startsWith("/") ? terminal : "/" + terminal);
            return new Reference() {
                public boolean doesBinaryExist() {
                    return file.exists();
                }

                public InputStream getStream() throws IOException {
                    return new FileInputStream(file);
                }

                public String getURI() {
                    return uri;
                }

                public String getLocalURI() {
                    return file.getAbsolutePath();
                }

                public boolean isReadOnly() {
                    return false;
                }

                public OutputStream getOutputStream() throws IOException {
                    return Files.newOutputStream(file.toPath());
                }

                public void remove() {
                    file.delete();
                }

                public Reference[] probeAlternativeReferences() {
                    return new Reference[0];
                }
            };
        }
    }

    @Override
    protected IFormController doInBackground(String... path) {
        String formPath = path[0];
        FormDef fd;
        boolean visibilityRules;
        try {
            File formXml = new File(formPath);
            try (InputStream is = new FileInputStream(formXml)) {
                fd = XFormUtils.getFormFromInputStream(is);
            }
            // The file is read a second time as UTF-8 text; any "relevant=" anywhere in it marks
            // the form as having visibility rules.
            visibilityRules = new String(Files.readAllBytes(formXml.toPath()), StandardCharsets.UTF_8).contains("relevant=");
        } catch (Exception e) {
            mErrorMsg = e.getMessage();
            return null;
        }
        if (fd == null) {
            mErrorMsg = "Error reading XForm file";
            return null;
        }

        ReferenceManager referenceManager = ReferenceManager.instance();
        boolean hasFileFactory = false;
        // ReferenceManager is a process-wide singleton, so this check keeps repeated loads from
        // registering one more FileReferenceFactory each time.
        for (Object factory : referenceManager.getFactories()) {
            hasFileFactory |= factory instanceof FileReferenceFactory;
        }
        if (!hasFileFactory) {
            referenceManager.addReferenceFactory(new FileReferenceFactory());
        }
        // Session translators from a form loaded earlier are dropped first, so the media roots
        // point only at this form's folder.
        referenceManager.clearSession();
        String mediaPath = FileUtils.getFormMediaPath(new File(formPath).getAbsolutePath());
        for (String root : new String[]{"images", "audio", "video"}) {
            referenceManager.addSessionRootTranslator(new RootTranslator("jr://" + root + "/", "jr://file" + mediaPath + "/"));
        }

        FormEntryController fec = new FormEntryController(new FormEntryModel(fd));
        try {
            if (mInstancePath != null && new File(mInstancePath).exists()) {
                TreeElement savedRoot = XFormParser.restoreDataModel(Files.readAllBytes(new File(mInstancePath).toPath()), null).getRoot();
                // The saved tree is populated into a deep copy of the form's own template root,
                // and that copy then replaces the form's instance root.
                TreeElement templateRoot = fd.getInstance().getRoot().deepCopy(true);
                // The roots must share their element name and the saved root must have
                // multiplicity 0; otherwise loading stops with an error.
                if (!savedRoot.getName().equals(templateRoot.getName()) || savedRoot.getMult() != 0) {
                    mErrorMsg = "Saved form instance does not match the form definition";
                    return null;
                }
                templateRoot.populate(savedRoot, fd);
                fd.getInstance().setRoot(templateRoot);
                // false here and true in the else branch tell initialize whether the instance is
                // new or restored.
                fd.initialize(false, new InstanceInitializationFactory());
            } else {
                fd.initialize(true, new InstanceInitializationFactory());
            }
        } catch (Exception e) {
            mErrorMsg = e.getMessage();
            return null;
        }
        // The controller starts at the beginning-of-form index, before the first question.
        fec.jumpToIndex(FormIndex.createBeginningOfFormIndex());

        AbstractFormController controller = isRandomized ? new RandomFormController(fec, count) : new FormController(fec);
        controller.setContainsVisibilityRules(visibilityRules);
        return controller;
    }

    @Override
    protected void onPostExecute(IFormController formController) {
        // setFormLoaderListener locks the same monitor, so a listener swap cannot interleave with
        // this callback.
        synchronized (this) {
            if (mStateListener != null) {
                if (formController == null) {
                    mStateListener.loadingError(mErrorMsg);
                } else {
                    mStateListener.loadingComplete(formController);
                }
            }
        }
    }

    public void setFormLoaderListener(FormLoaderListener sl) {
        synchronized (this) {
            mStateListener = sl;
        }
    }

    public void destroy() {
        mStateListener = null;
    }
}
