/*
 * Reads a study XML file with the DOM parser and writes its contents into the study database
 * through the DAOs of a StudyDatabaseHelper. Populate parses the file and hands the root element
 * to ParseStudy. ParseStudy stores the study, decides how much existing data to clear, makes sure
 * one informed-consent row exists, and then passes each child section to a parser. Each parser
 * walks its children and creates one row per recognised element. Every parser reads the dbHelper
 * and context fields that Populate sets, so Populate must run first. Element names are matched
 * case-insensitively except inside InformedConsent, and unrecognised children are skipped.
 */
package com.lanteren.xs.android.core.database;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.lanteren.xs.android.core.database.model.ConfigProperty;
import com.lanteren.xs.android.core.database.model.DBVariable;
import com.lanteren.xs.android.core.database.model.FlowConnection;
import com.lanteren.xs.android.core.database.model.FlowNodeModel;
import com.lanteren.xs.android.core.database.model.FlowNodePropertyModel;
import com.lanteren.xs.android.core.database.model.Form;
import com.lanteren.xs.android.core.database.model.FormProperty;
import com.lanteren.xs.android.core.database.model.InformedConsent;
import com.lanteren.xs.android.core.database.model.Lib;
import com.lanteren.xs.android.core.database.model.Study;
import com.lanteren.xs.android.core.database.model.processing.ProcessingFlowConnection;
import com.lanteren.xs.android.core.database.model.processing.ProcessingNode;
import com.lanteren.xs.android.core.database.model.processing.ProcessingNodeProperty;
import com.lanteren.xs.android.sensors.logging.UnisensLogger;

import java.io.File;
import java.io.FileInputStream;
import java.sql.SQLException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import timber.log.Timber;

public class XML2DatabasePopulator {
    /**
     * Set by Populate and read by every Parse method; null until Populate has run.
     */
    private StudyDatabaseHelper dbHelper = null;
    private Context context = null;

    /**
     * Throws NullPointerException when the attribute is absent, because the DOM getNamedItem
     * returns null then; callers therefore treat every attribute as required unless they catch the
     * exception, as ParseLib does.
     */
    private String getAttribute(Node n, String attributeName) {
        return n.getAttributes().getNamedItem(attributeName).getNodeValue();
    }

    /**
     * Keeps overwriting with each CDATA child, so two CDATA sections yield only the second; with
     * none, or with only plain text content, the result is the empty string.
     */
    private String getHtml(Node n) {
        String html = "";
        for (int i = 0; i < n.getChildNodes().getLength(); i++) {
            if (n.getChildNodes().item(i) instanceof CDATASection) {
                html = n.getChildNodes().item(i).getNodeValue();
            }

        }
        return html;
    }

    /**
     * Integer.decode accepts hex and octal forms, so id "0x10" gives 16 and "010" gives 8, while
     * source and sink references elsewhere are read with parseInt and must be plain decimal.
     */
    private Integer getId(Node n) {
        return Integer.decode(n.getAttributes().getNamedItem("id").getNodeValue());
    }

    private void ParseFlowConnection(Node n) throws java.sql.SQLException {
        FlowConnection flowConnection = new FlowConnection();

        // Stores the raw XML ids of the two ends rather than links to FlowNodeModel rows, so no
        // lookup is made and a connection can be stored before the nodes it names.
        flowConnection.sourceXmlId = Integer.parseInt(getAttribute(n, "source"));
        flowConnection.sinkXmlId = Integer.parseInt(getAttribute(n, "sink"));

        dbHelper.getFlowConnectionDao().create(flowConnection);
    }

    private void ParseFlowNode(Node n) throws java.sql.SQLException {
        FlowNodeModel flowNode = new FlowNodeModel();

        flowNode.xmlId = getId(n);
        flowNode.type = getAttribute(n, "type");
        // The node row is created before its Property children so that each property can point at
        // the stored node.
        dbHelper.getFlowNodeDao().create(flowNode);

        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node node = nl.item(i);

            if (node.getNodeName().equalsIgnoreCase("Property")) {
                FlowNodePropertyModel p = new FlowNodePropertyModel();

                p.name = getAttribute(node, "name");
                p.value = getAttribute(node, "value");
                p.flowNode = flowNode;

                dbHelper.getFlowNodePropertyDao().create(p);
            }

        }
    }

    private void ParseFlowNodes(Node n) throws java.sql.SQLException {

        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node node = nl.item(i);

            // Four element names all become the same FlowNodeModel, told apart only by their type
            // attribute; other children, such as whitespace text nodes, are skipped.
            if (node.getNodeName().equalsIgnoreCase("Action")
                    || node.getNodeName().equalsIgnoreCase("Condition")
                    || node.getNodeName().equalsIgnoreCase("Trigger")
                    || node.getNodeName().equalsIgnoreCase("FlowNode")) {
                ParseFlowNode(node);
            }
        }
    }

    private void ParseForm(Node n) throws java.sql.SQLException {
        Form form = new Form();

        form.xmlId = getId(n);
        // Created before its properties, as in ParseFlowNode, so each FormProperty can reference
        // the stored form.
        dbHelper.getFormDao().create(form);

        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node node = nl.item(i);

            if (node.getNodeName().equalsIgnoreCase("Property")) {
                FormProperty p = new FormProperty();

                p.name = getAttribute(node, "name");
                p.value = getAttribute(node, "value");
                p.form = form;

                dbHelper.getFormPropertyDao().create(p);
            }

        }
    }

    private void ParseForms(Node n) throws java.sql.SQLException {
        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node node = nl.item(i);

            if (node.getNodeName().equalsIgnoreCase("Form")) {
                ParseForm(node);
            }
        }
    }

    private void ParseLib(Node n) throws java.sql.SQLException {
        Lib lib = new Lib();

        // version is required; a missing attribute or a non-numeric value throws and aborts the
        // whole population.
        lib.version = Integer.valueOf(getAttribute(n, "version"));
        try {
            lib.minAppVersion = Integer.valueOf(getAttribute(n, "minAppVersion"));
        } catch (Exception e) {
            // minAppVersion is optional; a missing or malformed value is ignored
        }
        // url is required too, unlike minAppVersion.
        lib.url = getAttribute(n, "url");

        dbHelper.getLibDao().create(lib);
    }

    private void ParseLibs(Node n) throws java.sql.SQLException {
        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node node = nl.item(i);

            if (node.getNodeName().equalsIgnoreCase("Lib")) {
                ParseLib(node);
            }

        }
    }

    private void ParsePipeline(Node n) throws java.sql.SQLException {
        // The pipeline id is read once and passed down, so every node and connection of this
        // pipeline is stored tagged with it.
        int pipelineId = getId(n);
        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node node = nl.item(i);

            if (node.getNodeName().equalsIgnoreCase("Nodes")) {
                ParseProcessingNodes(node, pipelineId);
            } else if (node.getNodeName().equalsIgnoreCase("Flow")) {
                ParseProcessingFlowConnections(node, pipelineId);
            }
        }
    }

    private void ParsePipelines(Node n) throws java.sql.SQLException {
        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node node = nl.item(i);

            if (node.getNodeName().equalsIgnoreCase("Pipeline")) {
                ParsePipeline(node);
            }
        }
    }

    private void ParseProcessingFlowConnections(Node n, int pipelineId) throws java.sql.SQLException {
        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node node = nl.item(i);
            if (node.getNodeName().equalsIgnoreCase("FlowConnection")) {
                // Source and sink are parsed as decimal, while node ids go through getId and may
                // be written in hex.
                ProcessingFlowConnection processingFlowConnection = new ProcessingFlowConnection(pipelineId,
                        Integer.parseInt(getAttribute(node, "source")), Integer.parseInt(getAttribute(node, "sink")));
                dbHelper.getProcessingFlowConnectionDao().create(processingFlowConnection);
            }
        }
    }

    private void ParseProcessingNodeProperties(Node n, ProcessingNode processingNode) throws java.sql.SQLException {
        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node node = nl.item(i);

            if (node.getNodeName().equalsIgnoreCase("Property")) {
                ProcessingNodeProperty processingNodeProperty = new ProcessingNodeProperty(processingNode,
                        getAttribute(node, "name"),
                        getAttribute(node, "value")
                );
                dbHelper.getProcessingNodePropertyDao().create(processingNodeProperty);
            }
        }
    }

    private void ParseProcessingNodes(Node n, int pipelineId) throws java.sql.SQLException {

        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node node = nl.item(i);
            if (node.getNodeName().equalsIgnoreCase("Node")) {
                ProcessingNode processingNode = new ProcessingNode(getId(node), pipelineId, getAttribute(node, "type"));
                dbHelper.getProcessingNodeDao().create(processingNode);
                // Properties are stored after their node so each ProcessingNodeProperty can refer
                // to it.
                ParseProcessingNodeProperties(node, processingNode);
            }
        }
    }

    private void ParseSampling(Node n) throws java.sql.SQLException {

        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node node = nl.item(i);

            // Sections are handled in document order; FlowGraph may come before FlowNodes because
            // connections store only XML ids.
            if (node.getNodeName().equalsIgnoreCase("FlowNodes")) {
                ParseFlowNodes(node);
            } else if (node.getNodeName().equalsIgnoreCase("FlowGraph")) {
                ParseFlowGraph(node);
            } else if (node.getNodeName().equalsIgnoreCase("Pipelines")) {
                ParsePipelines(node);
            }
        }
    }

    private void ParseFlowGraph(Node n) throws java.sql.SQLException {

        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node node = nl.item(i);

            if (node.getNodeName().equalsIgnoreCase("FlowConnection")) {
                ParseFlowConnection(node);
            }
        }
    }

    private void ParseConfig(Node n) throws java.sql.SQLException {

        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node node = nl.item(i);

            if (node.getNodeName().equalsIgnoreCase("Property")) {
                ParseConfigProperty(node);
            }

        }
    }

    /**
     * name and value are both required, and there is no duplicate check, so a repeated name
     * produces several rows.
     */
    private void ParseConfigProperty(Node n) throws java.sql.SQLException {
        ConfigProperty p = new ConfigProperty();

        p.name = getAttribute(n, "name");
        p.value = getAttribute(n, "value");

        dbHelper.getConfigPropertyDao().create(p);
    }

    private void ParseInformedConsent(Node n) throws java.sql.SQLException {
        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node node = nl.item(i);

            // Unlike the other sections, this switch is case-sensitive, so "app" or "study" is
            // ignored.
            switch (node.getNodeName()) {
                case "App":
                    parseAppInformedConsent(node);
                    break;
                case "Study":
                    parseStudyInformedConsent(node);
                    break;
            }
        }
    }

    private void parseAppInformedConsent(Node n) {
        String html = getHtml(n);
        try {
            // get(0) relies on the single row that ParseStudy creates before it handles child
            // sections; the App text replaces appHtmlValue without touching accepted.
            InformedConsent informedConsent = dbHelper.getInformedConsentDao().queryForAll().get(0);
            informedConsent.appHtmlValue = html;
            dbHelper.getInformedConsentDao().update(informedConsent);
        } catch (SQLException e) {
            Timber.e(e);
        }
    }

    private void parseStudyInformedConsent(Node n) {
        // parseBoolean gives false for anything except "true" in any case, but a missing attribute
        // still throws inside getAttribute.
        Boolean signatureRequired = Boolean.parseBoolean(getAttribute(n, "signatureRequired"));
        String html = getHtml(n);
        try {
            InformedConsent informedConsent = dbHelper.getInformedConsentDao().queryForAll().get(0);
            // If both the signature flag and the study text match the stored row, returning early
            // keeps the earlier acceptance; any change resets accepted, e.g. stored text "A" and
            // new text "B" leave accepted false.
            if (informedConsent.signatureRequired == signatureRequired && informedConsent.studyHtmlValue.equals(html)) {
                return;
            }
            informedConsent.studyHtmlValue = html;
            informedConsent.signatureRequired = signatureRequired;
            informedConsent.accepted = false;
            dbHelper.getInformedConsentDao().update(informedConsent);
        } catch (SQLException e) {
            Timber.e(e);
        }
    }

    private void ParseStudy(Element e) throws java.sql.SQLException {
        Study study = new Study();
        Node n = e;

        study.name = getAttribute(n, "name");
        study.serverId = getAttribute(n, "id");
        study.version = getAttribute(n, "version");
        // probandId must parse as a number, while probandSimpleId and probandGroup are kept as
        // strings.
        study.probandId = Integer.valueOf(getAttribute(n, "probandId"));
        study.probandSimpleId = getAttribute(n, "probandSimpleId");
        study.probandGroup = getAttribute(n, "probandGroup");


        Timber.e("Coupled with %s", study.toString());


        // Study and proband ids are written to the default shared preferences with commit, which
        // writes synchronously, before any table is cleared.
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();

        edit.putString("study_id", study.serverId);
        edit.putString("proband_id", String.valueOf(study.probandId));

        edit.commit();

        try {
            // Re-coupling to the same study and proband clears only the study tables; a different
            // study or proband, or an empty study table, clears all tables and calls
            // UnisensLogger.deleteLog.
            if (dbHelper.getStudyDao().queryForAll().size() > 0)  {
                Study currentStudy = dbHelper.getStudyDao().queryForAll().get(0);
                if (currentStudy.serverId.equals(study.serverId) && currentStudy.probandId == study.probandId) {
                    dbHelper.clearStudyTables();
                } else {
                    dbHelper.clearAllTables();
                    UnisensLogger.deleteLog();
                }
            } else {
                dbHelper.clearAllTables();
                UnisensLogger.deleteLog();
            }
        } catch (SQLException e1) {
            // A failed clear is only logged; the new study row is still created below.
            Timber.e(e1);
        }



        dbHelper.getStudyDao().create(study);

        // Seeds one empty consent row only when none exists, so a refresh keeps the previous texts
        // and acceptance for parseStudyInformedConsent to compare against.
        if (dbHelper.getInformedConsentDao().queryForAll().size() == 0) {
            InformedConsent informedConsent = new InformedConsent();
            informedConsent.signatureRequired = false;
            informedConsent.accepted = false;
            informedConsent.studyHtmlValue = "";
            informedConsent.appHtmlValue = "";
            dbHelper.getInformedConsentDao().create(informedConsent);
        }


        // Child sections run in document order after the clearing step, so ParseVariable sees
        // whatever variables survived it.
        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node node = nl.item(i);
            String nn = node.getNodeName();

            if (nn.equalsIgnoreCase("Libs")) {
                ParseLibs(node);
            } else if (nn.equalsIgnoreCase("Config")) {
                ParseConfig(node);
            } else if (nn.equalsIgnoreCase("Variables")) {
                ParseVariables(node);
            } else if (nn.equalsIgnoreCase("Sampling")) {
                ParseSampling(node);
            } else if (nn.equalsIgnoreCase("Forms")) {
                ParseForms(node);
            } else if (nn.equalsIgnoreCase("InformedConsent")) {
                ParseInformedConsent(node);
            }

        }
    }

    private void ParseVariable(Node n) throws java.sql.SQLException {
        DBVariable variable = new DBVariable();

        // All three attributes are required; a missing one throws before the lookup below.
        variable.name = getAttribute(n, "name");
        variable.value = getAttribute(n, "value");
        variable.type = getAttribute(n, "type");

        // A refresh keeps the proband tables: a stored variable keeps the participant's value.
        if (dbHelper.getVariableDao().queryForEq("name", variable.name).isEmpty()) {
            dbHelper.getVariableDao().create(variable);
        }
    }

    private void ParseVariables(Node n) throws java.sql.SQLException {
        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node node = nl.item(i);

            if (node.getNodeName().equalsIgnoreCase("Variable")) {
                ParseVariable(node);
            }

        }
    }

    /**
     * Stores the helper and context for the Parse methods, then builds the whole DOM tree before
     * writing anything; parser, I/O and SQL exceptions propagate to the caller.
     */
    public void Populate(Context c, String xmlPath, StudyDatabaseHelper dbHelper)
            throws Exception {

        this.dbHelper = dbHelper;
        this.context = c;

        DocumentBuilderFactory dbFactory;
        DocumentBuilder db;
        dbFactory = DocumentBuilderFactory.newInstance();
        db = dbFactory.newDocumentBuilder();

        FileInputStream inputStream = null;
        try {
            File xmlFile = new File(xmlPath);
            inputStream = new FileInputStream(
                    xmlFile);

            Document dom = db.parse(inputStream);
            ParseStudy(dom.getDocumentElement());
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }
}
