/*
 * Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry here serves: a small
 * working replacement over android.database.sqlite that runs the project's domain/*_Table adapters.
 */
package com.raizlabs.android.dbflow.converter;

/** Turns a model's field value (Model) into the value stored in its column (DB) and back. */
public abstract class TypeConverter<DB, Model> {
    public abstract DB getDBValue(Model model);

    public abstract Model getModelValue(DB data);
}
