/*
 * Maps SchedulledCallItem objects to the `SchedulledCallItem` table for DBFlow. It adds a Date
 * column and two Boolean flag columns that go through type converters. The constructor takes a
 * DateConverter and a BooleanConverter from the DatabaseHolder and keeps them on the instance.
 * Every bind method turns date into a Long and each flag into an Integer before binding, and
 * loadFromCursor turns them back. The typed properties for those three columns fetch the same
 * converters lazily by looking this adapter up through FlowManager, so they only work once the
 * adapter is registered there. The slot order in each binder must match its SQL string.
 */
package ru.allaro.fakecall.domain;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.BooleanConverter;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Date;

public final class SchedulledCallItem_Table extends ModelAdapter<SchedulledCallItem> {
  /**
   * Primary Key
   */
  public static final Property<Long> id = new Property<Long>(SchedulledCallItem.class, "id");

  /**
   * The converter is not stored statically. At call time the getter asks FlowManager for the
   * adapter registered for the model class, casts it to this class and reads its private converter
   * field.
   */
  public static final TypeConvertedProperty<Long, Date> date = new TypeConvertedProperty<Long, Date>(SchedulledCallItem.class,
    "date", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(
          Class<?> modelClass) {
        SchedulledCallItem_Table adapter = (SchedulledCallItem_Table)FlowManager.getInstanceAdapter(modelClass);
        return adapter.global_typeConverterDateConverter;
      }
    });

  public static final Property<String> name = new Property<String>(SchedulledCallItem.class, "name");

  public static final Property<String> number = new Property<String>(SchedulledCallItem.class, "number");

  public static final Property<String> soundUrl = new Property<String>(SchedulledCallItem.class, "soundUrl");

  public static final Property<String> imageUrl = new Property<String>(SchedulledCallItem.class, "imageUrl");

  /**
   * Both flag properties share the one BooleanConverter held by the adapter.
   */
  public static final TypeConvertedProperty<Integer, Boolean> deleteImage = new TypeConvertedProperty<Integer, Boolean>(SchedulledCallItem.class,
    "deleteImage", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(
          Class<?> modelClass) {
        SchedulledCallItem_Table adapter = (SchedulledCallItem_Table)FlowManager.getInstanceAdapter(modelClass);
        return adapter.global_typeConverterBooleanConverter;
      }
    });

  public static final TypeConvertedProperty<Integer, Boolean> deleteAudio = new TypeConvertedProperty<Integer, Boolean>(SchedulledCallItem.class,
    "deleteAudio", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(
          Class<?> modelClass) {
        SchedulledCallItem_Table adapter = (SchedulledCallItem_Table)FlowManager.getInstanceAdapter(modelClass);
        return adapter.global_typeConverterBooleanConverter;
      }
    });

  /**
   * Same order as the columns in the creation statement and the full insert query.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = {id,date,name,number,soundUrl,imageUrl,deleteImage,deleteAudio};

  /**
   * Assigned once in the constructor; the casts there mean construction throws ClassCastException
   * if the holder registered another converter type for Date or Boolean.
   */
  private final DateConverter global_typeConverterDateConverter;

  private final BooleanConverter global_typeConverterBooleanConverter;

  public SchedulledCallItem_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    global_typeConverterDateConverter = (DateConverter)holder.getTypeConverterForClass(Date.class);
    global_typeConverterBooleanConverter = (BooleanConverter)holder.getTypeConverterForClass(Boolean.class);
  }

  @Override
  public final Class<SchedulledCallItem> getModelClass() {
    return SchedulledCallItem.class;
  }

  @Override
  public final String getTableName() {
    return "`SchedulledCallItem`";
  }

  @Override
  public final SchedulledCallItem newInstance() {
    return new SchedulledCallItem();
  }

  /**
   * Same lookup as for contacts: the name is backtick-quoted if needed, and unknown names throw
   * IllegalArgumentException.
   */
  @Override
  public final Property getProperty(String name) {
    final String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`id`": {
        return id;
      }
      case "`date`": {
        return date;
      }
      case "`name`": {
        // Qualified because the parameter called name hides the static field.
        return SchedulledCallItem_Table.name;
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
      case "`deleteImage`": {
        return deleteImage;
      }
      case "`deleteAudio`": {
        return deleteAudio;
      }
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final void updateAutoIncrement(SchedulledCallItem model, Number id) {
    model.setId(id.longValue());
  }

  @Override
  public final Number getAutoIncrementingId(SchedulledCallItem model) {
    return model.getId();
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final ModelSaver<SchedulledCallItem> createSingleModelSaver() {
    return new AutoIncrementModelSaver<SchedulledCallItem>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  /**
   * Each converted field is checked for null first, so the converter only ever sees real values
   * and a missing date or flag is put as null.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, SchedulledCallItem model) {
    Long refdate = null;
    if (model.getDate() != null) {
      refdate = global_typeConverterDateConverter.getDBValue(model.getDate());
    }
    values.put("`date`", refdate);
    values.put("`name`",  model.getName());
    values.put("`number`",  model.getNumber());
    values.put("`soundUrl`",  model.getSoundUrl());
    values.put("`imageUrl`",  model.getImageUrl());
    Integer refdeleteImage = null;
    if (model.getDeleteImage() != null) {
      refdeleteImage = global_typeConverterBooleanConverter.getDBValue(model.getDeleteImage());
    }
    values.put("`deleteImage`", refdeleteImage);
    Integer refdeleteAudio = null;
    if (model.getDeleteAudio() != null) {
      refdeleteAudio = global_typeConverterBooleanConverter.getDBValue(model.getDeleteAudio());
    }
    values.put("`deleteAudio`", refdeleteAudio);
  }

  @Override
  public final void bindToContentValues(ContentValues values, SchedulledCallItem model) {
    // Prepends id so the ContentValues holds all eight columns.
    values.put("`id`", model.getId());
    bindToInsertValues(values,  model);
  }

  /**
   * Seven slots follow start. With start 0, date fills slot 1 and deleteAudio slot 7 of
   * getInsertStatementQuery; with start 1, from bindToStatement, they fill slots 2 to 8 after id
   * in slot 1 of getCompiledStatementQuery.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, SchedulledCallItem model, int start) {
    Long refdate = null;
    if (model.getDate() != null) {
      refdate = global_typeConverterDateConverter.getDBValue(model.getDate());
    }
    statement.bindNumberOrNull(1 + start, refdate);
    statement.bindStringOrNull(2 + start, model.getName());
    statement.bindStringOrNull(3 + start, model.getNumber());
    statement.bindStringOrNull(4 + start, model.getSoundUrl());
    statement.bindStringOrNull(5 + start, model.getImageUrl());
    Integer refdeleteImage = null;
    if (model.getDeleteImage() != null) {
      refdeleteImage = global_typeConverterBooleanConverter.getDBValue(model.getDeleteImage());
    }
    statement.bindNumberOrNull(6 + start, refdeleteImage);
    Integer refdeleteAudio = null;
    if (model.getDeleteAudio() != null) {
      refdeleteAudio = global_typeConverterBooleanConverter.getDBValue(model.getDeleteAudio());
    }
    statement.bindNumberOrNull(7 + start, refdeleteAudio);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, SchedulledCallItem model) {
    statement.bindLong(1 , model.getId());
    bindToInsertStatement(statement, model, 1);
  }

  /**
   * Repeats the conversions rather than calling bindToInsertStatement. Slots 1 to 8 match the SET
   * list and slot 9 the WHERE id, so id is bound at both ends.
   */
  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, SchedulledCallItem model) {
    statement.bindLong(1 , model.getId());
    Long refdate = null;
    if (model.getDate() != null) {
      refdate = global_typeConverterDateConverter.getDBValue(model.getDate());
    }
    statement.bindNumberOrNull(2 , refdate);
    statement.bindStringOrNull(3 , model.getName());
    statement.bindStringOrNull(4 , model.getNumber());
    statement.bindStringOrNull(5 , model.getSoundUrl());
    statement.bindStringOrNull(6 , model.getImageUrl());
    Integer refdeleteImage = null;
    if (model.getDeleteImage() != null) {
      refdeleteImage = global_typeConverterBooleanConverter.getDBValue(model.getDeleteImage());
    }
    statement.bindNumberOrNull(7 , refdeleteImage);
    Integer refdeleteAudio = null;
    if (model.getDeleteAudio() != null) {
      refdeleteAudio = global_typeConverterBooleanConverter.getDBValue(model.getDeleteAudio());
    }
    statement.bindNumberOrNull(8 , refdeleteAudio);
    statement.bindLong(9 , model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, SchedulledCallItem model) {
    statement.bindLong(1, model.getId());
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `SchedulledCallItem`(`date`,`name`,`number`,`soundUrl`,`imageUrl`,`deleteImage`,`deleteAudio`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `SchedulledCallItem`(`id`,`date`,`name`,`number`,`soundUrl`,`imageUrl`,`deleteImage`,`deleteAudio`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `SchedulledCallItem` SET `id`=?,`date`=?,`name`=?,`number`=?,`soundUrl`=?,`imageUrl`=?,`deleteImage`=?,`deleteAudio`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `SchedulledCallItem` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `SchedulledCallItem`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `date` TEXT, `name` TEXT, `number` TEXT, `soundUrl` TEXT, `imageUrl` TEXT, `deleteImage` INTEGER, `deleteAudio` INTEGER)";
  }

  /**
   * A column counts as missing when getColumnIndex returns -1. In that case, or when the value is
   * SQL NULL, getModelValue(null) is called, so the converter decides the model value for absent
   * data.
   */
  @Override
  public final void loadFromCursor(FlowCursor cursor, SchedulledCallItem model) {
    model.setId(cursor.getLongOrDefault("id"));
    int index_date = cursor.getColumnIndex("date");
    if(index_date != -1 && !cursor.isNull(index_date)) {
      model.setDate(global_typeConverterDateConverter.getModelValue(cursor.getLong(index_date)));
    } else {
      model.setDate(global_typeConverterDateConverter.getModelValue(null));
    }
    model.setName(cursor.getStringOrDefault("name"));
    model.setNumber(cursor.getStringOrDefault("number"));
    model.setSoundUrl(cursor.getStringOrDefault("soundUrl"));
    model.setImageUrl(cursor.getStringOrDefault("imageUrl"));
    // Flags are read with getInt because the binders store them as Integer values from the
    // BooleanConverter.
    int index_deleteImage = cursor.getColumnIndex("deleteImage");
    if(index_deleteImage != -1 && !cursor.isNull(index_deleteImage)) {
      model.setDeleteImage(global_typeConverterBooleanConverter.getModelValue(cursor.getInt(index_deleteImage)));
    } else {
      model.setDeleteImage(global_typeConverterBooleanConverter.getModelValue(null));
    }
    int index_deleteAudio = cursor.getColumnIndex("deleteAudio");
    if(index_deleteAudio != -1 && !cursor.isNull(index_deleteAudio)) {
      model.setDeleteAudio(global_typeConverterBooleanConverter.getModelValue(cursor.getInt(index_deleteAudio)));
    } else {
      model.setDeleteAudio(global_typeConverterBooleanConverter.getModelValue(null));
    }
  }

  /**
   * An id of zero or below counts as not stored, without querying; otherwise a COUNT on the id
   * clause decides.
   */
  @Override
  public final boolean exists(SchedulledCallItem model, DatabaseWrapper wrapper) {
    return model.getId() > 0 && SQLite.selectCountOf()
    .from(SchedulledCallItem.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  /**
   * Holds only the condition id equals the model's id, which exists uses to find the row.
   */
  @Override
  public final OperatorGroup getPrimaryConditionClause(SchedulledCallItem model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }
}
