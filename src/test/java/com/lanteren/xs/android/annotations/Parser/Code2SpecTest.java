/*
 * Generates a library spec once for the whole class by running Code2Spec's main on
 * ../src/main/java, then unmarshals the XML into a LibSpec. Each test looks up flow nodes and item
 * formats by name and checks what the generator read from annotated Java and Kotlin classes:
 * types, labels, visibility, weight, defaults and property order.
 */
package com.lanteren.xs.android.annotations.Parser;

import static org.junit.Assert.assertEquals;

import com.lanteren.xs.android.annotations.Parser.Sampling.FlowNodeSpec;
import com.lanteren.xs.android.annotations.Parser.Sampling.ItemFormatPropertySpec;
import com.lanteren.xs.android.annotations.Parser.Sampling.ItemFormatSpec;
import com.lanteren.xs.android.annotations.Parser.Sampling.LibSpec;

import jakarta.xml.bind.JAXBContext;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

/** Runs the spec generator on this project's sources, as the README does, and reads the spec back. */
public class Code2SpecTest {
    /**
     * Filled once in writeSpec before any test; the tests only read it.
     */
    private static LibSpec lib;

    @BeforeClass
    public static void writeSpec() throws Exception {
        // The temp file is deleted when the JVM exits; the source path is relative, so the tests
        // must run from the module directory.
        File out = File.createTempFile("libspec", ".xml");
        out.deleteOnExit();
        Code2Spec.main(new String[]{"../src/main/java", out.getPath()});
        lib = (LibSpec) JAXBContext.newInstance(LibSpec.class).createUnmarshaller().unmarshal(out);
    }

    private static FlowNodeSpec flowNode(String name) {
        // Returns the first node with exactly that name; a name not in the spec makes get() throw
        // NoSuchElementException, which fails the test.
        return lib.flowNodes.flowNode.stream().filter(n -> n.name.equals(name)).findFirst().get();
    }

    private static ItemFormatSpec itemFormat(String name) {
        return lib.itemFormats.itemFormat.stream().filter(n -> n.name.equals(name)).findFirst().get();
    }

    private static List<String> names(List<ItemFormatPropertySpec> properties) {
        // Renders each property as name:type, for example variableSaveName:String, so one list
        // comparison checks names, types and their order.
        return properties.stream().map(p -> p.name + ":" + p.type).collect(Collectors.toList());
    }

    @Test
    public void specHoldsAJavaFlowNodeAndAKotlinItemFormatWithTheirProperties() {
        assertEquals(2426, lib.minAppVersion);

        FlowNodeSpec trigger = flowNode("FixedTimeTrigger");
        assertEquals("com.lanteren.xs.android.stdlib.sampling.triggers.FixedTimeTrigger", trigger.type);
        assertEquals("Trigger", trigger.flowNodeType);
        assertEquals("Fixed Time", trigger.label);
        assertEquals("time", trigger.properties.get(0).name);
        assertEquals("14:00", trigger.properties.get(0).defaultValue);

        ItemFormatSpec text = itemFormat("TextItem");
        assertEquals("Text", text.label);
        assertEquals("BETA", text.visibility);
        assertEquals(20, (int) text.weight);
        // List equality checks order as well as content.
        assertEquals(List.of("variableSaveName:String", "historySaveName:String"), names(text.properties));
        assertEquals("ALPHA", text.properties.get(0).visibility);
    }

    /** Kotlin: a property typed by its string initializer, inherited properties, and literals added up with "+". */
    @Test
    public void kotlinValuesAreReadAsWritten() {
        // The item's own wordList comes before the two properties it inherits.
        assertEquals(List.of("wordList:String", "variableSaveName:String", "historySaveName:String"),
                names(itemFormat("DisplayRandomWordItem").properties));
        assertEquals("This logs the nearby devices count in an unsisens log file. It will send a bluetooth advertisement"
                        + " through IBeacon standard on supported devices and will protocol all other devices which are"
                        + " broadcasting with a beacon standard.",
                flowNode("LogBeaconCount").description);
    }
}
