/*
 * Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry here serves: a small
 * working replacement over android.database.sqlite that runs the project's domain/*_Table adapters.
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A query on one table, narrowed by where(..) conditions that are all to hold. Values are bound as
 * parameters, never written into the SQL.
 */
public class From<T> {
    private final boolean count;
    private final Class<T> table;
    private final List<SQLOperator> conditions = new ArrayList<>();

    From(boolean count, Class<T> table) {
        this.count = count;
        this.table = table;
    }

    /**
     * Returns this same From, while DBFlow's From.where gives a separate Where object.
     */
    public From<T> where(SQLOperator... conditions) {
        Collections.addAll(this.conditions, conditions);
        return this;
    }

    /** The first matching row, or null. */
    public T querySingle() {
        List<T> rows = query(" LIMIT 1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    public List<T> queryList() {
        return query("");
    }

    public boolean hasData(DatabaseWrapper wrapper) {
        FlowCursor cursor = run(wrapper, " LIMIT 1");
        try {
            return cursor.moveToFirst() && (!count || cursor.getLong(0) > 0);
        } finally {
            cursor.close();
        }
    }

    private List<T> query(String limit) {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
        FlowCursor cursor = run(FlowManager.getWritableDatabaseForTable(table), limit);
        try {
            List<T> rows = new ArrayList<>();
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                rows.add(model);
            }
            return rows;
        } finally {
            cursor.close();
        }
    }

    private FlowCursor run(DatabaseWrapper wrapper, String limit) {
        StringBuilder sql = new StringBuilder("SELECT ").append(count ? "COUNT(*)" : "*")
                .append(" FROM ").append(FlowManager.getModelAdapter(table).getTableName());
        List<String> args = new ArrayList<>();
        for (int i = 0; i < conditions.size(); i++) {
            sql.append(i == 0 ? " WHERE " : " AND ").append(conditions.get(i).toSql(args));
        }
        return wrapper.rawQuery(sql.append(limit).toString(), args.toArray(new String[0]));
    }
}
