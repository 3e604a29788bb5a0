/*
 * Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry here serves: a small
 * working replacement over android.database.sqlite that runs the project's domain/*_Table adapters.
 */
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/** Runs a table adapter's insert (with the id given), update and delete statements for one model. */
public class ModelSaver<T> {
    private ModelAdapter<T> modelAdapter;

    public void setModelAdapter(ModelAdapter<T> modelAdapter) {
        this.modelAdapter = modelAdapter;
    }

    protected ModelAdapter<T> getModelAdapter() {
        return modelAdapter;
    }

    /**
     * Insert, update and delete send no model-change notification here, unlike DBFlow's
     * ModelSaver.
     */
    public long insert(T model, DatabaseWrapper wrapper) {
        DatabaseStatement statement = wrapper.compileStatement(modelAdapter.getCompiledStatementQuery());
        try {
            modelAdapter.bindToStatement(statement, model);
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    public boolean update(T model, DatabaseWrapper wrapper) {
        return updateOrDelete(model, wrapper, true);
    }

    public boolean delete(T model, DatabaseWrapper wrapper) {
        return updateOrDelete(model, wrapper, false);
    }

    /** Returns whether a row was changed. */
    private boolean updateOrDelete(T model, DatabaseWrapper wrapper, boolean update) {
        String query = update ? modelAdapter.getUpdateStatementQuery() : modelAdapter.getDeleteStatementQuery();
        DatabaseStatement statement = wrapper.compileStatement(query);
        try {
            if (update) {
                modelAdapter.bindToUpdateStatement(statement, model);
            } else {
                modelAdapter.bindToDeleteStatement(statement, model);
            }
            return statement.executeUpdateDelete() > 0;
        } finally {
            statement.close();
        }
    }
}
