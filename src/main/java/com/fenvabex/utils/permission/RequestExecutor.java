package com.fenvabex.utils.permission;

/**
 * Handed to a {@link Rationale}: the user's answer to the explanation.
 */
public interface RequestExecutor {

    /** Go on and ask the system for the permissions. */
    void execute();

    /** Stop; the request ends with the permissions still denied. */
    void cancel();
}
