// Stand-in for ActiveAndroid (library not available): opens the app's SQLite database and
// creates each model's table from its @Table/@Column annotations the first time it is used.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ActiveAndroid {
    private static Context context;
    private static SQLiteDatabase database;
    private static final Set<Class<?>> tables = new HashSet<>();

    private ActiveAndroid() {
    }

    /** (Re)opens the database when given another application (Robolectric: one per test). */
    public static synchronized void initialize(Context c) {
        Context app = c.getApplicationContext();
        if (app == context)
            return;
        if (database != null)
            database.close();
        database = app.openOrCreateDatabase("crbt.db", Context.MODE_PRIVATE, null);
        context = app;
        tables.clear();
    }

    /** The open database, with the table of the given model created if needed. */
    public static synchronized SQLiteDatabase getDatabase(Class<? extends Model> type) {
        if (tables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName(type)).append(" (\"Id\" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(type))
                sql.append(", ").append(quote(f.getAnnotation(Column.class).name()))
                        .append(f.getType() == String.class ? " TEXT" : " INTEGER");
            database.execSQL(sql.append(")").toString());
        }
        return database;
    }

    /** The model's @Column fields, made accessible. */
    public static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field f : type.getDeclaredFields())
            if (f.getAnnotation(Column.class) != null) {
                f.setAccessible(true);
                fields.add(f);
            }
        return fields;
    }

    public static String tableName(Class<?> type) {
        return quote(type.getAnnotation(Table.class).name());
    }

    public static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
