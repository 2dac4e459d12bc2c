/*
 * Represents one file on disk as a Java-type report, giving its name, an extension-free
 * identifier, a private copy of metadata, and deletion of the file.
 */
package app.core;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FileReport implements Report {
    private final File file;
    private final File[] files;
    private final Map<String, String> metadata;

    public FileReport(File file) {
        this(file, Collections.emptyMap());
    }

    public FileReport(File file, Map<String, String> metadata) {
        this.file = file;
        // Built once, so getFiles returns the same one-element array on each call.
        this.files = new File[]{file};
        // Copied so later changes to the caller's map do not reach this report.
        this.metadata = new HashMap<>(metadata);
    }

    @Override
    public ReportType getType() {
        return ReportType.JAVA;
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public String getIdentifier() {
        String fileName = getFileName();
        // Cuts at the last dot, so "run.2.txt" gives "run.2".
        return fileName.substring(0, fileName.lastIndexOf('.'));
    }

    @Override
    public String getFileName() {
        return getFile().getName();
    }

    @Override
    public File[] getFiles() {
        return files;
    }

    @Override
    public Map<String, String> getMetadata() {
        return Collections.unmodifiableMap(metadata);
    }

    @Override
    public void remove() {
        Logger.getLogger()
                .log("Removing report at " + file.getPath());
        file.delete();
    }
}
