// Stand-in for ActiveAndroid's Model (library not available): a row of the table named by the
// subclass's @Table, its @Column fields written and read by reflection over android SQLite.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;

public abstract class Model {
    private Long id;

    public Model() {
    }

    /** Inserts the row the first time, then updates it by its Id. */
    public final void save() {
        ContentValues values = new ContentValues();
        try {
            for (Field f : ActiveAndroid.columns(getClass())) {
                String name = ActiveAndroid.quote(f.getAnnotation(Column.class).name());
                Object value = f.get(this);
                if (value == null)
                    values.putNull(name);
                else if (value instanceof Boolean)
                    values.put(name, (Boolean) value ? 1 : 0);
                else if (value instanceof Integer)
                    values.put(name, (Integer) value);
                else if (value instanceof Long)
                    values.put(name, (Long) value);
                else
                    values.put(name, value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        if (id == null)
            id = ActiveAndroid.getDatabase(getClass()).insertOrThrow(ActiveAndroid.tableName(getClass()), null, values);
        else
            ActiveAndroid.getDatabase(getClass()).update(ActiveAndroid.tableName(getClass()), values,
                    "Id = ?", new String[]{String.valueOf(id)});
    }

    public final void delete() {
        ActiveAndroid.getDatabase(getClass()).delete(ActiveAndroid.tableName(getClass()),
                "Id = ?", new String[]{String.valueOf(id)});
    }

    /** Fills this model from the cursor's current row. */
    public final void loadFromCursor(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        try {
            for (Field f : ActiveAndroid.columns(getClass())) {
                int i = cursor.getColumnIndexOrThrow(f.getAnnotation(Column.class).name());
                Class<?> type = f.getType();
                if (type == boolean.class)
                    f.setBoolean(this, cursor.getInt(i) != 0);
                else if (type == int.class)
                    f.setInt(this, cursor.getInt(i));
                else if (type == long.class)
                    f.setLong(this, cursor.getLong(i));
                else
                    f.set(this, cursor.isNull(i) ? null : cursor.getString(i));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
