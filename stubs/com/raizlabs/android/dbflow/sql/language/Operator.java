/*
 * Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry here serves: a small
 * working replacement over android.database.sqlite that runs the project's domain/*_Table adapters.
 */
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/** column = value */
public class Operator implements SQLOperator {
    private final String columnName;
    private final Object value;

    public Operator(String columnName, Object value) {
        this.columnName = columnName;
        this.value = value;
    }

    @Override
    public String toSql(List<String> args) {
        // The value is bound as a parameter here, while DBFlow's Operator writes it into the SQL
        // text.
        args.add(String.valueOf(value));
        return columnName + "=?";
    }
}
