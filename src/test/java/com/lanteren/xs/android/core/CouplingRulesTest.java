/*
 * Checks two rules outside the full flow. The scanner keeps running and sets no result for a URL
 * shaped like a form download. Importing the same study file twice leaves the counts of flow
 * nodes, forms and studies unchanged.
 */
package com.lanteren.xs.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.XML2DatabasePopulator;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules coupling rests on: the scanner's URL shapes and a second import of the same study. */
@RunWith(RobolectricTestRunner.class)
public class CouplingRulesTest {
    @Test
    public void scannerRefusesAnUrlOfAnotherShape() throws Exception {
        Activity scanner = CoupleTest.scan("http://127.0.0.1:8080/api/v2/studies/1/forms/mood.xml");
        assertFalse(scanner.isFinishing());
        assertNull(shadowOf(scanner).getResultIntent());
    }

    @Test
    public void secondImportOfTheSameStudyAddsNoRows() throws Exception {
        lanterenXS app = (lanterenXS) RuntimeEnvironment.getApplication();
        File study = new File(app.getRootPath(), "CurrentStudy.xml");
        // Puts the stub study into the app's root path as CurrentStudy.xml, the file Populate then
        // reads.
        Files.copy(new File("../stubs/studyserver/study/study.xml").toPath(), study.toPath());
        XML2DatabasePopulator populator = new XML2DatabasePopulator();
        populator.Populate(app, study.getPath(), app.getDbHelper());
        long nodes = app.getDbHelper().getFlowNodeDao().countOf();
        long forms = app.getDbHelper().getFormDao().countOf();
        // The second import must leave the counts taken after the first unchanged, so it adds no
        // rows.
        populator.Populate(app, study.getPath(), app.getDbHelper());
        assertEquals(nodes, app.getDbHelper().getFlowNodeDao().countOf());
        assertEquals(forms, app.getDbHelper().getFormDao().countOf());
        assertEquals(1, app.getDbHelper().getStudyDao().countOf());
    }
}
