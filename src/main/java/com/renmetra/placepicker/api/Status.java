/*
 * Names the three request states that a Resource carries.
 */
package com.renmetra.placepicker.api;

/**
 * The state of a request whose result is published as a {@link Resource}.
 */
public enum Status {
    LOADING,
    SUCCESS,
    ERROR
}
