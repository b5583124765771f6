// Replacement for the Unisens library (org.unisens, not served by any registry): a dataset in one folder,
// described by unisens.xml (start time, custom attributes, entries with their file formats and channels)
// beside one CSV (or binary) file per entry.
package org.unisens;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Unisens {
    private static final String NS = "http://www.unisens.org/unisens2.0";
    private final File dir;
    private Date timestampStart;
    private final Map<String, String> customAttributes = new LinkedHashMap<>();
    private final Map<String, Entry> entries = new LinkedHashMap<>();

    Unisens(String path) throws UnisensParseException {
        dir = new File(path);
        dir.mkdirs();
        File xml = new File(dir, "unisens.xml");
        if (xml.exists()) load(xml);
    }

    private static SimpleDateFormat dateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
    }

    public String getPath() {
        return dir.getAbsolutePath();
    }

    public Date getTimestampStart() {
        return timestampStart;
    }

    public void setTimestampStart(Date timestampStart) {
        this.timestampStart = timestampStart;
    }

    public void addCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
    }

    public Map<String, String> getCustomAttributes() {
        return customAttributes;
    }

    public Entry getEntry(String id) {
        return entries.get(id);
    }

    public List<Entry> getEntries() {
        return new ArrayList<>(entries.values());
    }

    public synchronized ValuesEntry createValuesEntry(String id, String[] channels, DataType dataType, double sampleRate) throws DuplicateIdException {
        if (entries.containsKey(id)) throw new DuplicateIdException(id);
        ValuesEntry entry = new ValuesEntry(this, id, channels, dataType, sampleRate);
        entries.put(id, entry);
        return entry;
    }

    public synchronized EventEntry createEventEntry(String id, double sampleRate) throws DuplicateIdException {
        if (entries.containsKey(id)) throw new DuplicateIdException(id);
        EventEntry entry = new EventEntry(this, id, sampleRate);
        entries.put(id, entry);
        return entry;
    }

    public void closeAll() {
        for (Entry entry : entries.values()) entry.close();
    }

    /** Writes unisens.xml. */
    public synchronized void save() throws IOException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElementNS(NS, "unisens");
            doc.appendChild(root);
            root.setAttribute("version", "2.0");
            if (timestampStart != null) root.setAttribute("timestampStart", dateFormat().format(timestampStart));
            Element attributes = doc.createElementNS(NS, "customAttributes");
            root.appendChild(attributes);
            for (Map.Entry<String, String> a : customAttributes.entrySet()) {
                Element e = doc.createElementNS(NS, "customAttribute");
                e.setAttribute("key", a.getKey());
                e.setAttribute("value", a.getValue() == null ? "" : a.getValue());
                attributes.appendChild(e);
            }
            for (Entry entry : entries.values()) {
                Element e = doc.createElementNS(NS, entry instanceof ValuesEntry ? "valuesEntry" : "eventEntry");
                root.appendChild(e);
                e.setAttribute("id", entry.getId());
                e.setAttribute("sampleRate", String.valueOf(entry.getSampleRate()));
                if (entry.getSource() != null) e.setAttribute("source", entry.getSource());
                if (entry instanceof ValuesEntry) {
                    ValuesEntry v = (ValuesEntry) entry;
                    e.setAttribute("dataType", v.getDataType().value());
                    if (v.getUnit() != null) e.setAttribute("unit", v.getUnit());
                } else {
                    e.setAttribute("typeLength", String.valueOf(((EventEntry) entry).getTypeLength()));
                    e.setAttribute("commentLength", String.valueOf(((EventEntry) entry).getCommentLength()));
                }
                CsvFileFormat csv = entry.csv();
                Element format = doc.createElementNS(NS, csv != null ? "csvFileFormat" : "binFileFormat");
                if (csv != null) {
                    format.setAttribute("separator", csv.getSeparator());
                    format.setAttribute("decimalSeparator", csv.getDecimalSeparator());
                } else {
                    format.setAttribute("endianess", "LITTLE");
                }
                e.appendChild(format);
                if (entry instanceof ValuesEntry) {
                    for (String name : ((ValuesEntry) entry).getChannelNames()) {
                        Element channel = doc.createElementNS(NS, "channel");
                        channel.setAttribute("name", name);
                        e.appendChild(channel);
                    }
                }
            }
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.transform(new DOMSource(doc), new StreamResult(new File(dir, "unisens.xml")));
        } catch (Exception e) {
            throw new IOException("Could not write unisens.xml in " + dir, e);
        }
    }

    private void load(File xml) throws UnisensParseException {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement();
            String start = root.getAttribute("timestampStart");
            if (!start.isEmpty()) timestampStart = dateFormat().parse(start);
            NodeList attributes = root.getElementsByTagName("customAttribute");
            for (int i = 0; i < attributes.getLength(); i++) {
                Element a = (Element) attributes.item(i);
                customAttributes.put(a.getAttribute("key"), a.getAttribute("value"));
            }
            // Only valuesEntry and eventEntry elements are read here, so a signalEntry, which the
            // Unisens library also knows, is dropped from a loaded unisens.xml, and a later save
            // writes the file without it.
            for (String tag : new String[]{"valuesEntry", "eventEntry"}) {
                NodeList list = root.getElementsByTagName(tag);
                for (int i = 0; i < list.getLength(); i++) {
                    Element e = (Element) list.item(i);
                    String id = e.getAttribute("id");
                    double rate = Double.parseDouble(e.getAttribute("sampleRate"));
                    Entry entry;
                    if (tag.equals("valuesEntry")) {
                        NodeList channels = e.getElementsByTagName("channel");
                        String[] names = new String[channels.getLength()];
                        for (int c = 0; c < names.length; c++) names[c] = ((Element) channels.item(c)).getAttribute("name");
                        ValuesEntry v = createValuesEntry(id, names, DataType.fromValue(e.getAttribute("dataType")), rate);
                        if (e.hasAttribute("unit")) v.setUnit(e.getAttribute("unit"));
                        entry = v;
                    } else {
                        EventEntry ev = createEventEntry(id, rate);
                        ev.setTypeLength(Integer.parseInt(e.getAttribute("typeLength")));
                        ev.setCommentLength(Integer.parseInt(e.getAttribute("commentLength")));
                        entry = ev;
                    }
                    if (e.hasAttribute("source")) entry.setSource(e.getAttribute("source"));
                    NodeList csv = e.getElementsByTagName("csvFileFormat");
                    if (csv.getLength() > 0) {
                        CsvFileFormat format = entry.createCsvFileFormat();
                        format.setSeparator(((Element) csv.item(0)).getAttribute("separator"));
                        format.setDecimalSeparator(((Element) csv.item(0)).getAttribute("decimalSeparator"));
                        entry.setFileFormat(format);
                    } else {
                        // Any format other than csvFileFormat, including the xmlFileFormat the
                        // Unisens library supports, is taken as binary in this stub.
                        entry.setFileFormat(entry.createBinFileFormat());
                    }
                }
            }
        } catch (Exception e) {
            throw new UnisensParseException("Could not read " + xml, e);
        }
    }
}
