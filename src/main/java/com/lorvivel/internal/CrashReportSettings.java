package com.lorvivel.internal;

/**
 * Crash-report settings the client hands to SdkController when it installs its ExceptionHandler.
 * The client sets none of them, so the class holds no fields.
 */
public class CrashReportSettings {
}
