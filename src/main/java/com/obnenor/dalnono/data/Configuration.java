/*
 * Static settings FoundationAPI reads: per-user table names (none here) and schema version.
 */
package com.obnenor.dalnono.data;

import java.util.Arrays;
import java.util.List;

public class Configuration {
    public static List<String> TABLES = Arrays.asList();
    public static int DATA_BASE_VERSION = 1;
}
