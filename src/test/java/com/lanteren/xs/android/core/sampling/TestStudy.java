/*
 * Writes a small study document to a temp file and loads it with XML2DatabasePopulator, so tests
 * can describe a flow graph as short XML strings. node and edge build FlowNode and FlowConnection
 * elements. populate wraps them in a fixed Study header whose node 1 is the root trigger. run also
 * builds a FlowManager on the app's database and calls init before start.
 */
package com.lanteren.xs.android.core.sampling;

import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.XML2DatabasePopulator;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A minimal study put into the database as CoupleTask does (XML2DatabasePopulator), with node 1 its RootNode,
 * then run by a FlowManager as SamplingService runs it (init, start).
 */
public final class TestStudy {
    private TestStudy() {
    }

    /** nodes: FlowNode elements (ids above 1); graph: FlowConnection elements. */
    public static FlowManager run(String nodes, String graph) throws Exception {
        lanterenXS app = populate(nodes, graph);
        FlowManager flowManager = new FlowManager(app, app.getDbHelper());
        flowManager.init();
        flowManager.start();
        return flowManager;
    }

    /** The study read into the database, not yet run. */
    public static lanterenXS populate(String nodes, String graph) throws Exception {
        lanterenXS app = lanterenXS.getInstance();
        // deleteOnExit removes the file when the JVM exits, so each call leaves no study file
        // behind.
        File xml = File.createTempFile("study", ".xml");
        xml.deleteOnExit();
        // The caller's nodes go after the root trigger inside FlowNodes, and the edges go inside
        // FlowGraph. Nothing is escaped, so names and values must not contain quotes or angle
        // brackets.
        Files.write(xml.toPath(), ("<Study name=\"T\" id=\"9\" version=\"1\" probandId=\"1\" probandSimpleId=\"1\""
                + " probandGroup=\"g\"><Sampling><FlowNodes><Trigger id=\"1\""
                + " type=\"com.lanteren.xs.android.stdlib.sampling.conditions.RootNode\"/>" + nodes
                + "</FlowNodes><FlowGraph>" + graph + "</FlowGraph></Sampling></Study>").getBytes(StandardCharsets.UTF_8));
        new XML2DatabasePopulator().Populate(app, xml.getPath(), app.getDbHelper());
        return app;
    }

    /** A node element of the given class (stdlib.sampling.*) with name="value" properties given in pairs. */
    public static String node(int id, String type, String... properties) {
        StringBuilder b = new StringBuilder("<FlowNode id=\"" + id + "\" type=\"com.lanteren.xs.android.stdlib.sampling." + type + "\">");
        // Properties are read as name/value pairs. For example, node(2, "actions.X", "data", "s")
        // yields one Property named data with value s. An odd count throws on the missing value.
        for (int i = 0; i < properties.length; i += 2) {
            b.append("<Property name=\"").append(properties[i]).append("\" value=\"").append(properties[i + 1]).append("\"/>");
        }
        return b.append("</FlowNode>").toString();
    }


    /**
     * Links source to sink; edge(1, 2) hangs node 2 under the root.
     */
    public static String edge(int source, int sink) {
        return "<FlowConnection source=\"" + source + "\" sink=\"" + sink + "\"/>";
    }
}
