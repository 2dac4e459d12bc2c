package app.core;

/** What produced a report: JAVA for a JVM crash. */
public enum ReportType {
    JAVA
}
