/*
 * Describes the FakeCallDatabase to DBFlow: building it registers the model adapters of its three
 * tables with the holder, and the name and version come from FakeCallDatabase.
 */
package ru.allaro.fakecall.domain;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

/**
 * The FakeCallDatabase definition: its name, version and three tables.
 */
public final class FakeCallDatabase_Database extends DatabaseDefinition {
  public FakeCallDatabase_Database(DatabaseHolder holder) {
    addModelAdapter(new Contact_Table(this), holder);
    addModelAdapter(new SchedulledCallItem_Table(holder, this), holder);
    addModelAdapter(new SchedulledSMSItem_Table(holder, this), holder);
  }

  @Override
  public final String getDatabaseName() {
    return FakeCallDatabase.NAME;
  }

  @Override
  public final int getDatabaseVersion() {
    return FakeCallDatabase.VERSION;
  }
}
