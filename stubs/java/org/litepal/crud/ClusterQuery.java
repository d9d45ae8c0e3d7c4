package org.litepal.crud;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for LitePal's query returned by DataSupport.where (the LitePal library is not served
 * here): finds the rows matching the condition, in id order.
 */
public class ClusterQuery {

    private final String mCondition;
    private final String[] mArgs;

    ClusterQuery(String[] conditionAndArgs) {
        boolean empty = conditionAndArgs == null || conditionAndArgs.length == 0;
        mCondition = empty ? null : conditionAndArgs[0];
        mArgs = empty ? null : Arrays.copyOfRange(conditionAndArgs, 1, conditionAndArgs.length);
    }

    public <T> List<T> find(Class<T> modelClass) {
        return find(modelClass, false);
    }

    public <T> List<T> find(Class<T> modelClass, boolean isEager) {
        return Store.get().query(modelClass, mCondition, mArgs, "id ASC", isEager);
    }
}
