package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Part of the LitePal stand-in: the SQLite database behind DataSupport. Each model class gets a
 * table named after it, made (and given any missing column) on first use from the model's fields.
 */
final class Store {

    /**
     * The file name is fixed here and the database version stays at 1, unlike LitePal, which takes
     * both from the dbname and version entries of litepal.xml and rebuilds the tables when the
     * version rises.
     */
    private static final String DB_NAME = "litepal.db";
    private static Store sStore;

    private final Context mContext;
    private final SQLiteOpenHelper mHelper;
    private final Set<Class<?>> mTables = new HashSet<Class<?>>();

    /** The store of the running application; a new application (as in each test) gets its own. */
    static synchronized Store get() {
        Context context = LitePalApplication.getContext();
        if (sStore == null || sStore.mContext != context) {
            sStore = new Store(context);
        }
        return sStore;
    }

    private Store(Context context) {
        mContext = context;
        mHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are made per model on first use
            }

            // Left empty because the version never changes; the schema is updated only by
            // addColumn in db().
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    synchronized boolean save(DataSupport model) {
        Class<?> c = model.getClass();
        SQLiteDatabase db = db(c);
        Field idField = idField(c);
        long id = id(model);
        db.beginTransaction();
        try {
            if (id > 0 && DatabaseUtils.queryNumEntries(db, table(c), "id = ?", args(id)) > 0) {
                db.update(table(c), values(model), "id = ?", args(id));
            } else {
                id = db.insert(table(c), null, values(model));
                if (id == -1) {
                    return false;
                }
                set(idField, model, id);
            }
            // the associated models are saved too and linked to this row
            for (Field f : fields(c)) {
                Class<?> m = associated(f);
                List<?> items = m == null ? null : (List<?>) get(f, model);
                if (items == null) {
                    continue;
                }
                ContentValues link = new ContentValues();
                link.put(foreignKey(c), id);
                for (Object item : items) {
                    save((DataSupport) item);
                    db.update(table(m), link, "id = ?", args(id(item)));
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    synchronized <T extends DataSupport> void saveAll(Collection<T> models) {
        if (models == null || models.isEmpty()) {
            return;
        }
        SQLiteDatabase db = db(models.iterator().next().getClass());
        db.beginTransaction();
        try {
            for (T model : models) {
                save(model);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    synchronized int update(DataSupport model, long id) {
        Class<?> c = model.getClass();
        return db(c).update(table(c), values(model), "id = ?", args(id));
    }

    synchronized int delete(Class<?> c, long id) {
        return db(c).delete(table(c), "id = ?", args(id));
    }

    synchronized int delete(DataSupport model) {
        Field idField = idField(model.getClass());
        long id = id(model);
        if (id <= 0) {
            return 0;
        }
        int rows = delete(model.getClass(), id);
        set(idField, model, 0L);
        return rows;
    }

    synchronized <T> List<T> query(Class<T> c, String selection, String[] selectionArgs, String orderBy,
                                   boolean eager) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = db(c).query(table(c), null, selection, selectionArgs, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                list.add(read(c, cursor));
            }
        } finally {
            cursor.close();
        }
        if (eager) {
            for (T model : list) {
                long id = id(model);
                for (Field f : fields(c)) {
                    Class<?> m = associated(f);
                    if (m != null) {
                        set(f, model, query(m, foreignKey(c) + " = ?", args(id), "id ASC", false));
                    }
                }
            }
        }
        return list;
    }

    /** The database, with the model's table (and the link columns of its associations) in place. */
    private SQLiteDatabase db(Class<?> c) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (mTables.add(c)) {
            String table = table(c);
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
            for (Field f : columns(c)) {
                addColumn(db, table, f.getName(), sqlType(f.getType()));
            }
            for (Field f : fields(c)) {
                Class<?> m = associated(f);
                if (m != null) {
                    db(m);
                    addColumn(db, table(m), foreignKey(c), "INTEGER");
                }
            }
        }
        return db;
    }

    private static void addColumn(SQLiteDatabase db, String table, String column, String type) {
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (cursor.moveToNext()) {
                if (column.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("name")))) {
                    return;
                }
            }
        } finally {
            cursor.close();
        }
        db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
    }

    private static String table(Class<?> c) {
        return c.getSimpleName().toLowerCase(Locale.US);
    }

    private static String foreignKey(Class<?> owner) {
        return table(owner) + "_id";
    }

    private static String[] args(long id) {
        return new String[]{String.valueOf(id)};
    }

    /** The model's instance fields, from its own class up to DataSupport. */
    private static List<Field> fields(Class<?> c) {
        List<Field> list = new ArrayList<Field>();
        for (Class<?> k = c; k != null && k != DataSupport.class && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    private static long id(Object model) {
        return ((Number) get(idField(model.getClass()), model)).longValue();
    }

    private static Field idField(Class<?> c) {
        for (Field f : fields(c)) {
            if (f.getName().equalsIgnoreCase("id")) {
                return f;
            }
        }
        throw new IllegalStateException(c.getName() + " has no id field");
    }

    /** The stored fields other than the id. */
    private static List<Field> columns(Class<?> c) {
        List<Field> list = new ArrayList<Field>();
        for (Field f : fields(c)) {
            if (!f.getName().equalsIgnoreCase("id") && sqlType(f.getType()) != null) {
                list.add(f);
            }
        }
        return list;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return null;
    }

    /** The model class a List field holds, or null when the field is no association. */
    private static Class<?> associated(Field f) {
        Type t = f.getGenericType();
        if (List.class.isAssignableFrom(f.getType()) && t instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
            if (arg instanceof Class && DataSupport.class.isAssignableFrom((Class<?>) arg)) {
                return (Class<?>) arg;
            }
        }
        return null;
    }

    private static ContentValues values(Object model) {
        ContentValues cv = new ContentValues();
        for (Field f : columns(model.getClass())) {
            Object v = get(f, model);
            String name = f.getName();
            if (v == null) {
                cv.putNull(name);
            } else if (v instanceof String) {
                cv.put(name, (String) v);
            } else if (v instanceof Boolean) {
                cv.put(name, (Boolean) v ? 1 : 0);
            } else if (v instanceof Float || v instanceof Double) {
                cv.put(name, ((Number) v).doubleValue());
            } else {
                cv.put(name, ((Number) v).longValue());
            }
        }
        return cv;
    }

    private static <T> T read(Class<T> c, Cursor cursor) {
        T model;
        try {
            Constructor<T> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            model = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(c.getName() + " needs a no-argument constructor", e);
        }
        set(idField(c), model, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        for (Field f : columns(c)) {
            int i = cursor.getColumnIndex(f.getName());
            Class<?> t = f.getType();
            if (i < 0 || cursor.isNull(i)) {
                if (!t.isPrimitive()) {
                    set(f, model, null);
                }
            } else if (t == String.class) {
                set(f, model, cursor.getString(i));
            } else if (t == int.class || t == Integer.class) {
                set(f, model, cursor.getInt(i));
            } else if (t == long.class || t == Long.class) {
                set(f, model, cursor.getLong(i));
            } else if (t == short.class || t == Short.class) {
                set(f, model, cursor.getShort(i));
            } else if (t == boolean.class || t == Boolean.class) {
                set(f, model, cursor.getInt(i) != 0);
            } else if (t == float.class || t == Float.class) {
                set(f, model, cursor.getFloat(i));
            } else {
                set(f, model, cursor.getDouble(i));
            }
        }
        return model;
    }

    private static Object get(Field f, Object model) {
        try {
            return f.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object model, Object value) {
        try {
            f.set(model, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
