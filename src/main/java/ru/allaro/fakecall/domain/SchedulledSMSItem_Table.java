/*
 * Maps SchedulledSMSItem objects to and from the SchedulledSMSItem SQLite table through DBFlow's
 * ModelAdapter. Static Property objects describe the nine columns for query building. The date
 * column and the two boolean columns go through converters that the constructor fetches from the
 * DatabaseHolder. Writes go through the bind methods, whose parameter positions must line up with
 * the matching SQL strings further down, and reads go through loadFromCursor. The id column
 * autoincrements, so inserts leave it out and updateAutoIncrement writes the new row id back into
 * the model afterwards.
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

public final class SchedulledSMSItem_Table extends ModelAdapter<SchedulledSMSItem> {
    public static final Property<Long> id = new Property<>(SchedulledSMSItem.class, "id");
    /**
     * A static field has no adapter instance to read from, so the converter is resolved lazily.
     * The getter looks up the registered adapter for the model class and returns that adapter's
     * dateConverter, which maps Date values to Long database values.
     */
    public static final TypeConvertedProperty<Long, Date> date = new TypeConvertedProperty<>(SchedulledSMSItem.class, "date", true, new TypeConvertedProperty.TypeConverterGetter() {
        public TypeConverter getTypeConverter(Class<?> modelClass) {
            SchedulledSMSItem_Table adapter = (SchedulledSMSItem_Table) FlowManager.getInstanceAdapter(modelClass);
            return adapter.dateConverter;
        }
    });
    public static final Property<String> name = new Property<>(SchedulledSMSItem.class, "name");
    public static final Property<String> number = new Property<>(SchedulledSMSItem.class, "number");
    public static final Property<String> soundUrl = new Property<>(SchedulledSMSItem.class, "soundUrl");
    public static final Property<String> imageUrl = new Property<>(SchedulledSMSItem.class, "imageUrl");
    public static final Property<String> text = new Property<>(SchedulledSMSItem.class, "text");
    /**
     * Same lazy lookup as date. The Boolean model value is stored as an Integer through the
     * adapter's booleanConverter, which deleteAudio below also shares.
     */
    public static final TypeConvertedProperty<Integer, Boolean> deleteImage = new TypeConvertedProperty<>(SchedulledSMSItem.class, "deleteImage", true, new TypeConvertedProperty.TypeConverterGetter() {
        public TypeConverter getTypeConverter(Class<?> modelClass) {
            SchedulledSMSItem_Table adapter = (SchedulledSMSItem_Table) FlowManager.getInstanceAdapter(modelClass);
            return adapter.booleanConverter;
        }
    });
    public static final TypeConvertedProperty<Integer, Boolean> deleteAudio = new TypeConvertedProperty<>(SchedulledSMSItem.class, "deleteAudio", true, new TypeConvertedProperty.TypeConverterGetter() {
        public TypeConverter getTypeConverter(Class<?> modelClass) {
            SchedulledSMSItem_Table adapter = (SchedulledSMSItem_Table) FlowManager.getInstanceAdapter(modelClass);
            return adapter.booleanConverter;
        }
    });
    /**
     * Order follows the column order used by getCompiledStatementQuery and getCreationQuery.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = {id, date, name, number, soundUrl, imageUrl, text,
            deleteImage, deleteAudio};
    /**
     * Set once in the constructor, then read by the property getters above and by every bind and
     * load method.
     */
    private final BooleanConverter booleanConverter;
    private final DateConverter dateConverter;

    public final Class<SchedulledSMSItem> getModelClass() {
        return SchedulledSMSItem.class;
    }

    public final String getTableName() {
        return "`SchedulledSMSItem`";
    }

    public SchedulledSMSItem_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        // The casts assume the holder registered a DateConverter for Date and a BooleanConverter
        // for Boolean. Any other registered type fails here with a ClassCastException when the
        // adapter is built.
        this.dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
        this.booleanConverter = (BooleanConverter) holder.getTypeConverterForClass(Boolean.class);
    }

    public final SchedulledSMSItem newInstance() {
        return new SchedulledSMSItem();
    }

    /**
     * quoteIfNeeded wraps a bare name in backticks, so "name" and "`name`" both return the name
     * property. Any other string throws, including one that differs only in letter case.
     */
    public final Property getProperty(String columnName) {
        switch (QueryBuilder.quoteIfNeeded(columnName)) {
            case "`id`":
                return id;
            case "`date`":
                return date;
            case "`name`":
                return name;
            case "`number`":
                return number;
            case "`soundUrl`":
                return soundUrl;
            case "`imageUrl`":
                return imageUrl;
            case "`text`":
                return text;
            case "`deleteImage`":
                return deleteImage;
            case "`deleteAudio`":
                return deleteAudio;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    /**
     * Receives the row id the insert produced and stores it as a long, so an insert that yields 7
     * leaves the model with id 7.
     */
    public final void updateAutoIncrement(SchedulledSMSItem model, Number number) {
        model.setId(number.longValue());
    }

    public final Number getAutoIncrementingId(SchedulledSMSItem model) {
        return model.getId();
    }

    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    /**
     * The saver is paired with the autoincrement id methods above, which read and write the
     * model's id.
     */
    public final ModelSaver<SchedulledSMSItem> createSingleModelSaver() {
        return new AutoIncrementModelSaver<>();
    }

    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    /**
     * id is left out so SQLite assigns it. Each converted column is put as null when the model
     * value is null, so the converter is only called for non-null values.
     */
    public final void bindToInsertValues(ContentValues values, SchedulledSMSItem model) {
        Integer deleteAudioValue = null;
        Long dateValue = model.getDate() != null ? this.dateConverter.getDBValue(model.getDate()) : null;
        values.put("`date`", dateValue);
        values.put("`name`", model.getName());
        values.put("`number`", model.getNumber());
        values.put("`soundUrl`", model.getSoundUrl());
        values.put("`imageUrl`", model.getImageUrl());
        values.put("`text`", model.getText());
        Integer deleteImageValue = model.getDeleteImage() != null ? this.booleanConverter.getDBValue(model.getDeleteImage()) : null;
        values.put("`deleteImage`", deleteImageValue);
        if (model.getDeleteAudio() != null) {
            deleteAudioValue = this.booleanConverter.getDBValue(model.getDeleteAudio());
        }
        values.put("`deleteAudio`", deleteAudioValue);
    }

    /**
     * Same as bindToInsertValues but with the id included, for writes that keep the model's
     * existing id.
     */
    public final void bindToContentValues(ContentValues values, SchedulledSMSItem model) {
        values.put("`id`", model.getId());
        bindToInsertValues(values, model);
    }

    /**
     * start shifts every position. With start 0 the eight values fill placeholders 1 to 8 of
     * getInsertStatementQuery. bindToStatement passes 1, so they land at 2 to 9 after the id.
     */
    public final void bindToInsertStatement(DatabaseStatement statement, SchedulledSMSItem model, int start) {
        Integer deleteAudioValue = null;
        Long dateValue = model.getDate() != null ? this.dateConverter.getDBValue(model.getDate()) : null;
        statement.bindNumberOrNull(start + 1, dateValue);
        statement.bindStringOrNull(start + 2, model.getName());
        statement.bindStringOrNull(start + 3, model.getNumber());
        statement.bindStringOrNull(start + 4, model.getSoundUrl());
        statement.bindStringOrNull(start + 5, model.getImageUrl());
        statement.bindStringOrNull(start + 6, model.getText());
        Integer deleteImageValue = model.getDeleteImage() != null ? this.booleanConverter.getDBValue(model.getDeleteImage()) : null;
        statement.bindNumberOrNull(start + 7, deleteImageValue);
        if (model.getDeleteAudio() != null) {
            deleteAudioValue = this.booleanConverter.getDBValue(model.getDeleteAudio());
        }
        statement.bindNumberOrNull(start + 8, deleteAudioValue);
    }

    /**
     * Fills all nine placeholders of getCompiledStatementQuery, with the id first.
     */
    public final void bindToStatement(DatabaseStatement statement, SchedulledSMSItem model) {
        statement.bindLong(1, model.getId());
        bindToInsertStatement(statement, model, 1);
    }

    /**
     * Positions 1 to 9 follow the SET list, which starts with id, and position 10 is the WHERE id.
     * Both are bound from the same getId, so a model with id 5 runs SET `id`=5 … WHERE `id`=5 and
     * keeps its key. Reordering these binds without changing getUpdateStatementQuery would write
     * values into the wrong columns.
     */
    public final void bindToUpdateStatement(DatabaseStatement statement, SchedulledSMSItem model) {
        Integer deleteAudioValue = null;
        statement.bindLong(1, model.getId());
        Long dateValue = model.getDate() != null ? this.dateConverter.getDBValue(model.getDate()) : null;
        statement.bindNumberOrNull(2, dateValue);
        statement.bindStringOrNull(3, model.getName());
        statement.bindStringOrNull(4, model.getNumber());
        statement.bindStringOrNull(5, model.getSoundUrl());
        statement.bindStringOrNull(6, model.getImageUrl());
        statement.bindStringOrNull(7, model.getText());
        Integer deleteImageValue = model.getDeleteImage() != null ? this.booleanConverter.getDBValue(model.getDeleteImage()) : null;
        statement.bindNumberOrNull(8, deleteImageValue);
        if (model.getDeleteAudio() != null) {
            deleteAudioValue = this.booleanConverter.getDBValue(model.getDeleteAudio());
        }
        statement.bindNumberOrNull(9, deleteAudioValue);
        statement.bindLong(10, model.getId());
    }

    /**
     * The delete query has a single placeholder, the id.
     */
    public final void bindToDeleteStatement(DatabaseStatement statement, SchedulledSMSItem model) {
        statement.bindLong(1, model.getId());
    }

    /**
     * Eight placeholders with no id, matching bindToInsertStatement called with start 0.
     */
    public final String getInsertStatementQuery() {
        return "INSERT INTO `SchedulledSMSItem`(`date`,`name`,`number`,`soundUrl`,`imageUrl`,`text`,`deleteImage`,`deleteAudio`) VALUES (?,?,?,?,?,?,?,?)";
    }

    public final String getCompiledStatementQuery() {
        return "INSERT INTO `SchedulledSMSItem`(`id`,`date`,`name`,`number`,`soundUrl`,`imageUrl`,`text`,`deleteImage`,`deleteAudio`) VALUES (?,?,?,?,?,?,?,?,?)";
    }

    public final String getUpdateStatementQuery() {
        // Ten placeholders: nine in SET and one in WHERE, matching bindToUpdateStatement.
        return "UPDATE `SchedulledSMSItem` SET `id`=?,`date`=?,`name`=?,`number`=?,`soundUrl`=?,`imageUrl`=?,`text`=?,`deleteImage`=?,`deleteAudio`=? WHERE `id`=?";
    }

    public final String getDeleteStatementQuery() {
        return "DELETE FROM `SchedulledSMSItem` WHERE `id`=?";
    }

    /**
     * IF NOT EXISTS makes running this again on a database that already has the table a no-op.
     */
    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `SchedulledSMSItem`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `date` TEXT, `name` TEXT, `number` TEXT, `soundUrl` TEXT, `imageUrl` TEXT, `text` TEXT, `deleteImage` INTEGER, `deleteAudio` INTEGER)";
    }

    /**
     * Plain columns use the cursor's OrDefault getters, which fall back to a default when the
     * column is missing or NULL. Converted columns check for index -1, meaning the column is not
     * in the projection, or an SQL NULL. In either case they pass null to the converter instead of
     * reading the cursor.
     */
    public final void loadFromCursor(FlowCursor cursor, SchedulledSMSItem model) {
        int columnIndex;
        model.setId(cursor.getLongOrDefault("id"));
        columnIndex = cursor.getColumnIndex("date");
        if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
            // date is read with getLong because the converter's database type is Long.
            model.setDate(this.dateConverter.getModelValue(cursor.getLong(columnIndex)));
        } else {
            model.setDate(this.dateConverter.getModelValue(null));
        }
        model.setName(cursor.getStringOrDefault("name"));
        model.setNumber(cursor.getStringOrDefault("number"));
        model.setSoundUrl(cursor.getStringOrDefault("soundUrl"));
        model.setImageUrl(cursor.getStringOrDefault("imageUrl"));
        model.setText(cursor.getStringOrDefault("text"));
        columnIndex = cursor.getColumnIndex("deleteImage");
        if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
            // The stored Integer goes back through booleanConverter to become the model's Boolean.
            model.setDeleteImage(this.booleanConverter.getModelValue(cursor.getInt(columnIndex)));
        } else {
            model.setDeleteImage(this.booleanConverter.getModelValue(null));
        }
        columnIndex = cursor.getColumnIndex("deleteAudio");
        if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
            model.setDeleteAudio(this.booleanConverter.getModelValue(cursor.getInt(columnIndex)));
        } else {
            model.setDeleteAudio(this.booleanConverter.getModelValue(null));
        }
    }

    /**
     * The id check runs first and short-circuits. A model with id 0, or with a negative id,
     * returns false without running the count query. Otherwise the result depends on whether a row
     * matches the primary key clause.
     */
    public final boolean exists(SchedulledSMSItem model, DatabaseWrapper wrapper) {
        return model.getId() > 0 && SQLite.selectCountOf().from(SchedulledSMSItem.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    public final OperatorGroup getPrimaryConditionClause(SchedulledSMSItem model) {
        // A single equality on id, since id is the only primary key column. exists uses it to find
        // the model's row.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(model.getId()));
        return clause;
    }
}
