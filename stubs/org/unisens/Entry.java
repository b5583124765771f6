// Replacement for the Unisens library (org.unisens, not served by any registry): an entry of a dataset,
// one file beside unisens.xml named by the entry's id; rows are appended and read back by position.
package org.unisens;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public abstract class Entry {
    protected final Unisens unisens;
    private final String id;
    private final double sampleRate;
    private FileFormat fileFormat = new CsvFileFormat();
    private OutputStream out;
    private long pos;
    private String source;

    Entry(Unisens unisens, String id, double sampleRate) {
        this.unisens = unisens;
        this.id = id;
        this.sampleRate = sampleRate;
    }

    public String getId() {
        return id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public double getSampleRate() {
        return sampleRate;
    }

    public FileFormat getFileFormat() {
        return fileFormat;
    }

    public void setFileFormat(FileFormat fileFormat) {
        this.fileFormat = fileFormat;
    }

    public CsvFileFormat createCsvFileFormat() {
        return new CsvFileFormat();
    }

    public BinFileFormat createBinFileFormat() {
        return new BinFileFormat();
    }

    File getFile() {
        return new File(unisens.getPath(), id);
    }

    CsvFileFormat csv() {
        return fileFormat instanceof CsvFileFormat ? (CsvFileFormat) fileFormat : null;
    }

    synchronized void write(byte[] bytes) throws IOException {
        if (out == null) out = new BufferedOutputStream(new FileOutputStream(getFile(), true));
        out.write(bytes);
        out.flush();
    }

    void writeLine(String line) throws IOException {
        write((line + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** Rows from position from on, at most length of them, each split by the CSV separator. */
    List<String[]> readLines(long from, int length, int limit) throws IOException {
        List<String[]> rows = new ArrayList<>();
        if (!getFile().exists()) return rows;
        String sep = java.util.regex.Pattern.quote(csv().getSeparator());
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(getFile()), StandardCharsets.UTF_8))) {
            String line;
            long i = 0;
            while ((line = r.readLine()) != null && rows.size() < length) {
                if (line.isEmpty()) continue;
                if (i++ >= from) rows.add(line.split(sep, limit));
            }
        }
        pos = from + rows.size();
        return rows;
    }

    long countLines() throws IOException {
        if (!getFile().exists()) return 0;
        long n = 0;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(getFile()), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) if (!line.isEmpty()) n++;
        }
        return n;
    }

    String number(Object n) {
        String s = String.valueOf(n);
        String decimal = csv().getDecimalSeparator();
        return ".".equals(decimal) ? s : s.replace(".", decimal);
    }

    public abstract long getCount();

    long getPos() {
        return pos;
    }

    void setPos(long pos) {
        this.pos = pos;
    }

    public void resetPos() {
        pos = 0;
    }

    public synchronized void close() {
        if (out == null) return;
        try {
            out.close();
        } catch (IOException ignored) {
        }
        out = null;
    }
}
