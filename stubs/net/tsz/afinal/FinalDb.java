/*
 * Stand-in for afinal's FinalDb (net.tsz.afinal), not served by any registry: an object store on
 * Android's SQLite, with only the members the app's DAOs call.
 *
 * One table per entity class, named like afinal does (full class name, dots to underscores). Columns
 * are the class's declared non-static, non-transient fields of the types the app's entities use, named
 * as the fields: String and enums (by name) as TEXT, int and long as INTEGER, double as REAL.
 * The primary key is the field "_id", else "id": autoincrement when it is an int/long, TEXT otherwise.
 * Where clauses are the callers' SQL, passed through as afinal does.
 *
 * Unlike afinal, checkTableExist is public (the DAOs call it to make sure their table exists) and
 * saveBindId returns the saved entity (UserMessageDao returns it as the saved message).
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {
    private final SQLiteDatabase db;
    private final Set<String> knownTables = Collections.synchronizedSet(new HashSet<String>());

    private FinalDb(SQLiteDatabase db) {
        this.db = db;
    }

    /** Opens (creating if needed) the app-private database file dbName. */
    public static FinalDb create(Context context, String dbName) {
        return new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    /** Makes sure the entity's table exists; returns whether it was already there. */
    public boolean checkTableExist(Class<?> clazz) {
        String table = tableName(clazz);
        if (knownTables.contains(table)) {
            return true;
        }
        boolean existed;
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{table})) {
            existed = c.moveToFirst() && c.getInt(0) > 0;
        }
        if (!existed) {
            db.execSQL(createTableSql(clazz));
        }
        knownTables.add(table);
        return existed;
    }

    /** Inserts the entity and sets its generated numeric id; returns it, or null if the insert failed. */
    public <T> T saveBindId(T entity) {
        Class<?> clazz = entity.getClass();
        checkTableExist(clazz);
        Field pk = primaryKey(clazz);
        ContentValues values = toValues(entity, !isNumeric(pk.getType()));
        long rowId = db.insert(tableName(clazz), null, values);
        if (rowId == -1) {
            return null;
        }
        if (isNumeric(pk.getType())) {
            setField(pk, entity, rowId);
        }
        return entity;
    }

    /** Writes every column of the entity to the row with its id. */
    public void update(Object entity) {
        Class<?> clazz = entity.getClass();
        checkTableExist(clazz);
        Field pk = primaryKey(clazz);
        db.update(tableName(clazz), toValues(entity, false), pk.getName() + "=?",
                new String[]{String.valueOf(getField(pk, entity))});
    }

    /** Deletes the row with the entity's id. */
    public void delete(Object entity) {
        Class<?> clazz = entity.getClass();
        checkTableExist(clazz);
        Field pk = primaryKey(clazz);
        db.delete(tableName(clazz), pk.getName() + "=?", new String[]{String.valueOf(getField(pk, entity))});
    }

    public void deleteByWhere(Class<?> clazz, String strWhere) {
        checkTableExist(clazz);
        db.execSQL("DELETE FROM " + tableName(clazz) + whereClause(strWhere));
    }

    public void deleteAll(Class<?> clazz) {
        checkTableExist(clazz);
        db.execSQL("DELETE FROM " + tableName(clazz));
    }

    /** The entity whose id is idValue, or null. */
    public <T> T findById(Object idValue, Class<T> clazz) {
        checkTableExist(clazz);
        List<T> found = query(clazz, "SELECT * FROM " + tableName(clazz) + " WHERE " + primaryKey(clazz).getName()
                + "=? LIMIT 1", new String[]{String.valueOf(idValue)});
        return found.isEmpty() ? null : found.get(0);
    }

    /** Rows matching strWhere (an SQL condition, may end with ORDER BY); all rows when it is empty. */
    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
        checkTableExist(clazz);
        return query(clazz, "SELECT * FROM " + tableName(clazz) + whereClause(strWhere), null);
    }

    // ---- mapping ----

    private static String whereClause(String strWhere) {
        return strWhere == null || strWhere.trim().isEmpty() ? "" : " WHERE " + strWhere;
    }

    private static String tableName(Class<?> clazz) {
        // Any @Table annotation is ignored here; afinal takes its name when one is given.
        return clazz.getName().replace('.', '_');
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            int mod = field.getModifiers();
            // Only the transient modifier drops a field here, unlike afinal, which also skips
            // fields with its @Transient annotation and takes column names from @Property.
            if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()
                    && sqlType(field.getType()) != null) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field primaryKey(Class<?> clazz) {
        // An @Id annotation is not looked at here, unlike afinal, which prefers an annotated field
        // before falling back to _id and id.
        Field id = null;
        for (Field field : columns(clazz)) {
            if (field.getName().equals("_id")) {
                return field;
            }
            if (field.getName().equals("id")) {
                id = field;
            }
        }
        if (id == null) {
            throw new IllegalArgumentException(clazz.getName() + " has no id or _id field");
        }
        return id;
    }

    private static boolean isNumeric(Class<?> type) {
        return type == int.class || type == long.class;
    }

    /** SQLite column type for a field type, or null when the type is not stored. */
    private static String sqlType(Class<?> type) {
        // Fields of other types, such as boolean, float, Date or boxed Integer and Long, are
        // silently not stored here, unlike afinal, which maps those as well.
        if (type == String.class || type.isEnum()) {
            return "TEXT";
        }
        if (type == int.class || type == long.class) {
            return "INTEGER";
        }
        if (type == double.class) {
            return "REAL";
        }
        return null;
    }

    private static String createTableSql(Class<?> clazz) {
        Field pk = primaryKey(clazz);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(clazz)).append(" (\"")
                .append(pk.getName()).append(isNumeric(pk.getType()) ? "\" INTEGER PRIMARY KEY AUTOINCREMENT" : "\" TEXT PRIMARY KEY");
        for (Field field : columns(clazz)) {
            if (!field.equals(pk)) {
                sql.append(", \"").append(field.getName()).append("\" ").append(sqlType(field.getType()));
            }
        }
        return sql.append(")").toString();
    }

    /** Column values of the entity; the primary key only when withKey. */
    private static ContentValues toValues(Object entity, boolean withKey) {
        Field pk = primaryKey(entity.getClass());
        ContentValues values = new ContentValues();
        for (Field field : columns(entity.getClass())) {
            if (field.equals(pk) && !withKey) {
                continue;
            }
            Object value = getField(field, entity);
            String name = field.getName();
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Double) {
                values.put(name, (Double) value);
            } else if (value instanceof Number) {
                values.put(name, ((Number) value).longValue());
            } else if (value instanceof Enum) {
                values.put(name, ((Enum<?>) value).name());
            } else {
                values.put(name, value.toString());
            }
        }
        return values;
    }

    private <T> List<T> query(Class<T> clazz, String sql, String[] args) {
        List<Field> fields = columns(clazz);
        List<T> result = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                Constructor<T> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                T entity = constructor.newInstance();
                for (Field field : fields) {
                    int index = c.getColumnIndex(field.getName());
                    if (index >= 0 && !c.isNull(index)) {
                        setField(field, entity, read(c, index, field.getType()));
                    }
                }
                result.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make " + clazz.getName(), e);
        }
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object read(Cursor c, int index, Class<?> type) {
        if (type == String.class) return c.getString(index);
        if (type == int.class) return c.getInt(index);
        if (type == long.class) return c.getLong(index);
        if (type == double.class) return c.getDouble(index);
        try {
            return Enum.valueOf((Class<Enum>) type, c.getString(index));
        } catch (IllegalArgumentException e) {
            return null;  // a name no longer in the enum
        }
    }

    private static Object getField(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets a field; a generated row id is narrowed to an int id field. */
    private static void setField(Field field, Object entity, Object value) {
        try {
            if (value instanceof Long && field.getType() == int.class) {
                value = ((Long) value).intValue();
            }
            if (value != null || !field.getType().isPrimitive()) {
                field.set(entity, value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
