/*
 * Persistence contract for one entity type, keyed by a long row id.
 */
package com.talsania.cuotiben.db;

public interface DbOperate<T> {
    /**
     * @return Id
     */
    long add(T t);
    void delete(long id);
    void delete(T t);
    void update(T t);
    T find(long id);
    T findFirst();
    T findLast();
}
