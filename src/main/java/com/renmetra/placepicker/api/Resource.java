/*
 * Holds an immutable snapshot of one request: its Status plus data or a message, either of which
 * may be null.
 */
package com.renmetra.placepicker.api;

import androidx.annotation.Nullable;

/**
 * A request's state with its data on success or its message on error.
 */
public class Resource<T> {

    public final Status status;
    @Nullable
    public final T data;
    @Nullable
    public final String message;

    /**
     * Nothing ties the fields to the status; any combination passed in is kept as is.
     */
    public Resource(Status status, @Nullable T data, @Nullable String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }
}
