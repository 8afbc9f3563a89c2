/*
 * A single build-wide flag; being static final, its value is fixed when the code is compiled.
 */
package com.business.optimize;

public class AppConfig {
    /**
     * True in debug builds: errors are printed.
     */
    public static final boolean DEBUG = false;
}
