package org.litepal.crud;

import java.util.Collection;
import java.util.List;

/**
 * Stand-in for LitePal's DataSupport (the LitePal library is not served here): the base class of
 * the stored models, backed by one SQLite database (see Store). A model keeps its row id in its
 * own "id" field; every other instance field of a plain type is a column named after the field,
 * booleans stored as 1/0; a List of another model is a one-to-many association kept through a
 * "owner_id" column in the other model's table and filled, in id order, by an eager find.
 */
public abstract class DataSupport {

    /** Inserts the model (or rewrites its row when it has one), sets its id and links its associated models. */
    public boolean save() {
        return Store.get().save(this);
    }

    /** Writes every column of this model into the row with the given id. */
    public int update(long id) {
        return Store.get().update(this, id);
    }

    public int delete() {
        return Store.get().delete(this);
    }

    public static <T extends DataSupport> void saveAll(Collection<T> models) {
        Store.get().saveAll(models);
    }

    public static int delete(Class<?> modelClass, long id) {
        return Store.get().delete(modelClass, id);
    }

    public static <T> T find(Class<T> modelClass, long id) {
        return find(modelClass, id, false);
    }

    public static <T> T find(Class<T> modelClass, long id, boolean isEager) {
        return first(Store.get().query(modelClass, "id = ?", new String[]{String.valueOf(id)}, null, isEager));
    }

    public static <T> T findFirst(Class<T> modelClass) {
        return findFirst(modelClass, false);
    }

    public static <T> T findFirst(Class<T> modelClass, boolean isEager) {
        return first(Store.get().query(modelClass, null, null, "id ASC", isEager));
    }

    public static <T> T findLast(Class<T> modelClass) {
        return findLast(modelClass, false);
    }

    public static <T> T findLast(Class<T> modelClass, boolean isEager) {
        return first(Store.get().query(modelClass, null, null, "id DESC", isEager));
    }

    /**
     * @param conditionAndArgs a WHERE clause over the field names with "?" placeholders, then one
     *                         value for each placeholder
     */
    public static ClusterQuery where(String... conditionAndArgs) {
        return new ClusterQuery(conditionAndArgs);
    }

    private static <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }
}
