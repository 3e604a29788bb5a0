/*
 * Maps Contact objects to and from the `Contact` SQLite table for the DBFlow ORM. Static Property
 * fields name the columns for typed queries. The bind methods copy model fields into ContentValues
 * or numbered prepared-statement slots, and loadFromCursor copies a result row back. Each binder's
 * slot order must match the SQL string it pairs with below, so adding a column means changing the
 * property list, every binder, every query and the creation statement together. The id column is
 * an auto-increment primary key, which is why inserts can leave it out while updates and deletes
 * key on it.
 */
package ru.allaro.fakecall.domain;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class Contact_Table extends ModelAdapter<Contact> {
  /**
   * Primary Key
   */
  public static final Property<Long> id = new Property<Long>(Contact.class, "id");

  public static final Property<String> name = new Property<String>(Contact.class, "name");

  public static final Property<String> number = new Property<String>(Contact.class, "number");

  public static final Property<String> soundUrl = new Property<String>(Contact.class, "soundUrl");

  public static final Property<String> imageUrl = new Property<String>(Contact.class, "imageUrl");

  /**
   * Order follows the creation statement; getAllColumnProperties hands out this same array, not a
   * copy.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = {id,name,number,soundUrl,imageUrl};

  public Contact_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Contact> getModelClass() {
    return Contact.class;
  }

  @Override
  public final String getTableName() {
    return "`Contact`";
  }

  @Override
  public final Contact newInstance() {
    return new Contact();
  }

  /**
   * Quotes the name with backticks when needed, so "name" and "`name`" resolve to the same
   * property; any column not in this table throws IllegalArgumentException.
   */
  @Override
  public final Property getProperty(String name) {
    final String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`id`": {
        return id;
      }
      case "`name`": {
        // Qualified because the parameter called name hides the static field of the same name.
        return Contact_Table.name;
      }
      case "`number`": {
        return number;
      }
      case "`soundUrl`": {
        return soundUrl;
      }
      case "`imageUrl`": {
        return imageUrl;
      }
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  /**
   * Writes the row id the database assigned back into the model; the two methods below report that
   * same id value and column.
   */
  @Override
  public final void updateAutoIncrement(Contact model, Number id) {
    model.setId(id.longValue());
  }

  @Override
  public final Number getAutoIncrementingId(Contact model) {
    return model.getId();
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final ModelSaver<Contact> createSingleModelSaver() {
    return new AutoIncrementModelSaver<Contact>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  /**
   * Fills only the four non-key columns so the database assigns id; bindToContentValues adds id on
   * top of this.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, Contact model) {
    values.put("`name`",  model.getName());
    values.put("`number`",  model.getNumber());
    values.put("`soundUrl`",  model.getSoundUrl());
    values.put("`imageUrl`",  model.getImageUrl());
  }

  @Override
  public final void bindToContentValues(ContentValues values, Contact model) {
    values.put("`id`", model.getId());
    bindToInsertValues(values,  model);
  }

  /**
   * start shifts every slot. With start 0 the four values fill slots 1 to 4 of
   * getInsertStatementQuery; with start 1, from bindToStatement, they fill slots 2 to 5 after id
   * in slot 1 of getCompiledStatementQuery.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Contact model, int start) {
    statement.bindStringOrNull(1 + start, model.getName());
    statement.bindStringOrNull(2 + start, model.getNumber());
    statement.bindStringOrNull(3 + start, model.getSoundUrl());
    statement.bindStringOrNull(4 + start, model.getImageUrl());
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, Contact model) {
    statement.bindLong(1 , model.getId());
    bindToInsertStatement(statement, model, 1);
  }

  /**
   * Slots 1 to 5 fill the SET list of getUpdateStatementQuery and slot 6 its WHERE clause, so id
   * is bound twice: the row is found by its id and keeps it.
   */
  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Contact model) {
    statement.bindLong(1 , model.getId());
    statement.bindStringOrNull(2 , model.getName());
    statement.bindStringOrNull(3 , model.getNumber());
    statement.bindStringOrNull(4 , model.getSoundUrl());
    statement.bindStringOrNull(5 , model.getImageUrl());
    statement.bindLong(6 , model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Contact model) {
    statement.bindLong(1, model.getId());
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `Contact`(`name`,`number`,`soundUrl`,`imageUrl`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `Contact`(`id`,`name`,`number`,`soundUrl`,`imageUrl`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `Contact` SET `id`=?,`name`=?,`number`=?,`soundUrl`=?,`imageUrl`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Contact` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `Contact`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `number` TEXT, `soundUrl` TEXT, `imageUrl` TEXT)";
  }

  /**
   * Each OrDefault getter falls back to the cursor's default when the column is absent or NULL, so
   * a row from a narrower projection still loads.
   */
  @Override
  public final void loadFromCursor(FlowCursor cursor, Contact model) {
    model.setId(cursor.getLongOrDefault("id"));
    model.setName(cursor.getStringOrDefault("name"));
    model.setNumber(cursor.getStringOrDefault("number"));
    model.setSoundUrl(cursor.getStringOrDefault("soundUrl"));
    model.setImageUrl(cursor.getStringOrDefault("imageUrl"));
  }

  /**
   * An id of zero or below counts as not stored, without touching the database; otherwise a COUNT
   * query on the primary-key clause decides.
   */
  @Override
  public final boolean exists(Contact model, DatabaseWrapper wrapper) {
    return model.getId() > 0 && SQLite.selectCountOf()
    .from(Contact.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Contact model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }
}
