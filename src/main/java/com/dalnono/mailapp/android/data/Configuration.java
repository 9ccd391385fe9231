/*
 * Supplies the extra table names and schema version that FoundationAPI builds its database from.
 */
package com.dalnono.mailapp.android.data;

import java.util.Arrays;
import java.util.List;

public class Configuration {

    public static List<String> TABLES = Arrays.asList();

    public static int DATA_BASE_VERSION = 1;

}
