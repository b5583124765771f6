/*
 * Loads the mood.xml form resource into a JavaRosa FormDef, wraps it in a FormController and
 * drives that controller forward and back as form entry does. At each step it checks the event,
 * the prompts shown, the answer checks and finally the submission XML. setUp runs before each
 * test, so every test starts before the first question of a fresh instance. As these tests expect
 * it, the form has a required Name question, then a field list labelled Today whose second
 * question is relevant only once the first is answered, then a last question, Sleep.
 */
package org.raltalor.collect.android.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.javarosa.core.model.FormDef;
import org.javarosa.core.model.data.IntegerData;
import org.javarosa.core.model.data.StringData;
import org.javarosa.core.model.instance.InstanceInitializationFactory;
import org.javarosa.form.api.FormEntryController;
import org.javarosa.form.api.FormEntryModel;
import org.javarosa.model.xform.XFormsModule;
import org.javarosa.xform.util.XFormUtils;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Walks a form the way form entry does: one screen per question, one per field list. */
public class FormControllerTest {
    private FormController fc;

    @Before
    public void setUp() throws Exception {
        // Has to come before the parse below and before getSubmissionXml, both of which rely on
        // the XForms handling this registers with JavaRosa.
        new XFormsModule().registerModule();
        FormDef fd;
        try (InputStream in = getClass().getResourceAsStream("/forms/mood.xml")) {
            fd = XFormUtils.getFormFromInputStream(in);
        }
        // true initialises a new instance rather than a reopened one; the instanceId checked at
        // the end of the first test belongs to this instance.
        fd.initialize(true, new InstanceInitializationFactory());
        fc = new FormController(new FormEntryController(new FormEntryModel(fd)));
    }

    @Test
    public void formIsWalkedScreenByScreen() throws Exception {
        assertEquals(3, fc.getFormLength());
        assertEquals(FormEntryController.EVENT_QUESTION, fc.stepToNextEvent(IFormController.STEP_INTO_GROUP));
        assertTrue(fc.isBeginOfForm());
        assertFalse(fc.isEndOfForm());
        assertEquals("Name", fc.getQuestionPrompts()[0].getLongText());
        assertEquals("names", fc.getQuestionPrompt().getQuestion().getAdditionalAttribute(null, "historySaveName"));
        // A null answer to the required Name question is refused and nothing is stored, so the
        // next call, with Ann, is what ends up in the XML.
        assertEquals(FormEntryController.ANSWER_REQUIRED_BUT_EMPTY, fc.answerQuestion(fc.getFormIndex(), null));
        assertEquals(FormEntryController.ANSWER_OK, fc.answerQuestion(fc.getFormIndex(), new StringData("Ann")));

        // the field list is one screen; its second question is shown only once it is relevant
        assertEquals(FormEntryController.EVENT_GROUP, fc.stepToNextEvent(IFormController.STEP_INTO_GROUP));
        assertTrue(fc.indexIsInFieldList());
        assertFalse(fc.isBeginOfForm());
        assertEquals(1, fc.getQuestionPrompts().length);
        // Answering the first list question through saveAnswer makes the second one relevant, so
        // the prompt count grows from 1 to 2 without leaving the screen.
        fc.saveAnswer(fc.getQuestionPrompts()[0].getIndex(), new IntegerData(3));
        assertEquals(2, fc.getQuestionPrompts().length);
        assertEquals("Today", fc.getGroupsForCurrentIndex()[0].getLongText());

        // stepping on leaves the whole field list, and stepping back returns to the group itself
        assertEquals(FormEntryController.EVENT_QUESTION, fc.stepToNextEvent(IFormController.STEP_INTO_GROUP));
        assertEquals("Sleep", fc.getQuestionPrompt().getLongText());
        // isEndOfForm is already true on the last question, before the end-of-form event is
        // reached.
        assertTrue(fc.isEndOfForm());
        assertEquals(FormEntryController.EVENT_GROUP, fc.stepToPreviousEvent());
        assertEquals(FormEntryController.EVENT_QUESTION, fc.stepToNextEvent(IFormController.STEP_INTO_GROUP));
        assertEquals(FormEntryController.EVENT_END_OF_FORM, fc.stepToNextEvent(IFormController.STEP_INTO_GROUP));

        String xml = new String(fc.getSubmissionXml().getPayloadBytes(), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("<name>Ann</name>"));
        assertTrue(xml, xml.contains("<happy>3</happy>"));
        assertNotNull(fc.getSubmissionMetadata().instanceId);
        // The metadata's instanceId must match the one written into the payload.
        assertTrue(xml.contains(fc.getSubmissionMetadata().instanceId));
    }

    @Test
    public void stepBackFromAQuestionInAFieldListGoesToItsGroup() {
        fc.stepToNextEvent(IFormController.STEP_INTO_GROUP);
        fc.stepToNextEvent(IFormController.STEP_INTO_GROUP);
        // After two steps the controller sits on the field-list group; the first of its group
        // indices is a question inside that list, as the next two asserts expect.
        fc.jumpToIndex(fc.getGroupIndices().get(0));
        assertEquals(FormEntryController.EVENT_QUESTION, fc.getEvent());
        assertTrue(fc.indexIsInFieldList());
        // a question of the field list steps over the rest of its list too
        assertEquals(FormEntryController.EVENT_QUESTION, fc.stepToNextEvent(IFormController.STEP_INTO_GROUP));
        assertEquals("Sleep", fc.getQuestionPrompt().getLongText());
        assertEquals(FormEntryController.EVENT_GROUP, fc.stepToPreviousEvent());
    }
}
