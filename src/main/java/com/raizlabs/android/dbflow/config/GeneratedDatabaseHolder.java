/*
 * Fills the shared DatabaseHolder maps when constructed: Boolean and Date columns get their
 * converters, then the FakeCallDatabase definition registers itself and its table adapters here.
 */
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.converter.BooleanConverter;
import com.raizlabs.android.dbflow.converter.DateConverter;

import java.util.Date;

import ru.allaro.fakecall.domain.FakeCallDatabase_Database;

/**
 * The app's databases and type converters, in the place where FlowManager.init looks for them. The
 * converters come first: the table adapters take theirs from this holder as they are built.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {
  public GeneratedDatabaseHolder() {
    typeConverters.put(Boolean.class, new BooleanConverter());
    typeConverters.put(Date.class, new DateConverter());
    // The instance is not kept; its constructor adds it to this holder.
    new FakeCallDatabase_Database(this);
  }
}
