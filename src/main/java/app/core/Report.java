package app.core;

import java.io.File;
import java.util.Map;

/** A crash report stored on disk, with its files and metadata. */
public interface Report {
    ReportType getType();

    File getFile();

    String getIdentifier();

    String getFileName();

    File[] getFiles();

    Map<String, String> getMetadata();

    /** Deletes the report's file. */
    void remove();
}
