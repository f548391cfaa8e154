// Stand-in for the LeftDB library, which no registry serves: an SQLite helper that makes a table
// from an entity class's non-static fields (named by the class and its fields) and reads and
// deletes its rows. Fields that are not numbers, booleans or strings go through the
// serializeObject/deserializeObject hooks as text.
package com.github.andreyrage.leftdb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.github.andreyrage.leftdb.annotation.ColumnIgnore;
import com.github.andreyrage.leftdb.annotation.ColumnPrimaryKey;
import com.github.andreyrage.leftdb.queries.SelectQuery;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class LeftDBUtils {

    private SQLiteOpenHelper helper;

    protected void setDBContext(Context context, String name, int version) {
        helper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                LeftDBUtils.this.onCreate(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void onCreate(SQLiteDatabase db) {
    }

    protected abstract String serializeObject(Object object);

    protected abstract <T> T deserializeObject(String value, Class<T> clazz, Type reflectedType);

    public void createTable(SQLiteDatabase db, Class<?> entity) {
        List<String> columns = new ArrayList<>();
        for (Field field : fields(entity)) {
            Class<?> type = field.getType();
            String sqlType = type == float.class || type == double.class ? "REAL"
                    : type.isPrimitive() ? "INTEGER" : "TEXT";
            columns.add(field.getName() + " " + sqlType
                    + (field.isAnnotationPresent(ColumnPrimaryKey.class) ? " PRIMARY KEY" : ""));
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " + entity.getSimpleName()
                + " (" + TextUtils.join(", ", columns) + ")");
    }

    public <T> List<T> select(SelectQuery<T> query) {
        Class<T> entity = query.getEntity();
        List<T> result = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(entity.getSimpleName(),
                null, null, null, null, null, query.getOrderBy())) {
            while (cursor.moveToNext()) {
                T item = entity.getDeclaredConstructor().newInstance();
                for (Field field : fields(entity)) {
                    int index = cursor.getColumnIndexOrThrow(field.getName());
                    if (!cursor.isNull(index)) {
                        field.set(item, readValue(cursor, index, field));
                    }
                }
                result.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    /** Deletes the rows whose column holds one of the values, each bound as a parameter. */
    public void delete(Class<?> entity, String column, List<?> values) {
        helper.getWritableDatabase().execSQL("DELETE FROM " + entity.getSimpleName() + " WHERE " + column
                + " IN (" + TextUtils.join(",", Collections.nCopies(values.size(), "?")) + ")", values.toArray());
    }

    public void deleteWhere(Class<?> entity, String where) {
        helper.getWritableDatabase().delete(entity.getSimpleName(), where, null);
    }

    private Object readValue(Cursor cursor, int index, Field field) {
        Class<?> type = field.getType();
        if (type == long.class) return cursor.getLong(index);
        if (type == int.class) return cursor.getInt(index);
        if (type == boolean.class) return cursor.getInt(index) != 0;
        if (type == double.class) return cursor.getDouble(index);
        if (type == float.class) return cursor.getFloat(index);
        if (type == String.class) return cursor.getString(index);
        return deserializeObject(cursor.getString(index), type, field.getGenericType());
    }

    private static List<Field> fields(Class<?> entity) {
        List<Field> result = new ArrayList<>();
        for (Field field : entity.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(ColumnIgnore.class)) {
                field.setAccessible(true);
                result.add(field);
            }
        }
        return result;
    }
}
