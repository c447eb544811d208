// Stand-in for ActiveAndroid's Delete (library not available): deletes rows of a model's table.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Delete {
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<>(type, true);
    }
}
