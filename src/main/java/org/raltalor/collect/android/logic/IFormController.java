/*
 * Declares what a form controller offers over a JavaRosa form: moving through its events, reading
 * prompts and captions, answering questions, managing repeats and languages, and building the
 * submission. Most navigation methods return an int event code. Several come in pairs, one acting
 * on the current position and one on a given FormIndex.
 */
package org.raltalor.collect.android.logic;

import java.io.IOException;

import org.javarosa.core.model.FormIndex;
import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.core.model.instance.FormInstance;
import org.javarosa.core.services.transport.payload.ByteArrayPayload;
import org.javarosa.form.api.FormEntryCaption;
import org.javarosa.form.api.FormEntryPrompt;

public interface IFormController {

    /**
     * Named values for the boolean passed to stepToNextEvent, so a call reads as stepping into or
     * over a group rather than as a bare true or false.
     */
    boolean STEP_INTO_GROUP = true;
    boolean STEP_OVER_GROUP = false;

    FormEntryCaption[] getGroupsForCurrentIndex();

    String[] getLanguages();

    FormEntryPrompt getQuestionPrompt();

    int getLastRepeatedGroupRepeatCount();

    String getLastRepeatedGroupName();

    int getLastRepeatCount();

    FormEntryCaption getCaptionPrompt(FormIndex valueOf);

    String getLastGroupText();

    FormEntryCaption[] getCaptionHierarchy();

    void deleteRepeat();

    void newRepeat();

    FormInstance getInstance();

    boolean indexIsInFieldList();

    FormIndex getFormIndex();

    int getFormLength();

    int getEvent();

    FormEntryPrompt getQuestionPrompt(FormIndex valueOf);

    boolean isBeginOfForm();

    boolean isEndOfForm();

    void newRepeat(FormIndex formIndex);

    boolean saveAnswer(IAnswerData data);

    int answerQuestion(IAnswerData answer);

    int answerQuestion(FormIndex formIndex, IAnswerData answer);

    int getEvent(FormIndex index);

    boolean saveAnswer(FormIndex formIndex, IAnswerData data);

    int stepToPreviousEvent();

    int stepToNextEvent(boolean b);

    void setLanguage(String language);

    FormEntryCaption getCaptionPrompt();

    boolean containsVisibilityRules();

    boolean isSubmissionEntireForm();

    boolean isIndexReadonly();

    InstanceMetadata getSubmissionMetadata();

    int jumpToIndex(FormIndex newIndex);

    ByteArrayPayload getSubmissionXml() throws IOException;

    boolean postProcessInstance();

    boolean indexContainsRepeatableGroup();

    FormEntryPrompt[] getQuestionPrompts() throws RuntimeException;

    String getLanguage();

    boolean indexIsInFieldList(FormIndex formIndex);

    String getFormTitle();

    boolean indexIsReactionTime();

    /**
     * Holds the instance id of a submission as returned by getSubmissionMetadata. The constructor
     * is package-private, so only code in this package can create one, and the field cannot change
     * afterwards.
     */
    final class InstanceMetadata {
        public final String instanceId;

        InstanceMetadata(String instanceId) {
            this.instanceId = instanceId;

        }
    }
}
