// Stand-in for ActiveAndroid's From (library not available): the table, the callers' own WHERE and
// ORDER BY fragments (joined with AND, passed on as written) and their bound arguments.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public class From<T extends Model> {
    private final Class<T> type;
    private final boolean delete;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<>();
    private String orderBy;

    From(Class<T> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From<T> where(String clause, Object... values) {
        where.append(where.length() == 0 ? "(" : " AND (").append(clause).append(")");
        for (Object value : values)
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        return this;
    }

    public From<T> and(String clause) {
        return where(clause);
    }

    public From<T> orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /** The matching rows (for a Delete: deletes them and returns an empty list). */
    public List<T> execute() {
        return query(null);
    }

    /** The first matching row, or null. */
    public T executeSingle() {
        List<T> rows = query("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    public int count() {
        Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM " + ActiveAndroid.tableName(type)
                + (where.length() == 0 ? "" : " WHERE " + where), selectionArgs());
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private List<T> query(String limit) {
        List<T> rows = new ArrayList<>();
        String whereClause = where.length() == 0 ? null : where.toString();
        if (delete) {
            db().delete(ActiveAndroid.tableName(type), whereClause, selectionArgs());
            return rows;
        }
        Cursor cursor = db().query(ActiveAndroid.tableName(type), null, whereClause, selectionArgs(),
                null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                T row = type.getDeclaredConstructor().newInstance();
                row.loadFromCursor(cursor);
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    private SQLiteDatabase db() {
        return ActiveAndroid.getDatabase(type);
    }

    private String[] selectionArgs() {
        return args.toArray(new String[0]);
    }
}
