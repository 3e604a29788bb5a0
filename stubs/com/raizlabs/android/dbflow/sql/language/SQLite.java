/*
 * Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry here serves: a small
 * working replacement over android.database.sqlite that runs the project's domain/*_Table adapters.
 */
package com.raizlabs.android.dbflow.sql.language;

public final class SQLite {
    private SQLite() {
    }

    /** SELECT * FROM a table. */
    public static Select select() {
        // These take no columns, while DBFlow's select(..) and selectCountOf(..) accept
        // properties.
        return new Select(false);
    }

    /** SELECT COUNT(*) FROM a table. */
    public static Select selectCountOf() {
        return new Select(true);
    }
}
