package com.milerix.albuz.data.base;

import java.io.Serializable;

/**
 * One column of a table row: the column name and the row's value in it.
 */
public class TableAttribut<T> implements Serializable {

    private final String label;
    private T value;

    public TableAttribut(String label, T value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
