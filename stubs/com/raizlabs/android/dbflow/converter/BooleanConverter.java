/*
 * Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry here serves: a small
 * working replacement over android.database.sqlite that runs the project's domain/*_Table adapters.
 */
package com.raizlabs.android.dbflow.converter;

/** A Boolean is stored as 1 or 0, and any non-zero value reads back as true; null stays null. */
public class BooleanConverter extends TypeConverter<Integer, Boolean> {
    @Override
    public Integer getDBValue(Boolean model) {
        return model == null ? null : (model ? 1 : 0);
    }

    @Override
    public Boolean getModelValue(Integer data) {
        // Any non-zero value reads back as true here, while DBFlow's BooleanConverter gives true
        // only for 1.
        return data == null ? null : data != 0;
    }
}
