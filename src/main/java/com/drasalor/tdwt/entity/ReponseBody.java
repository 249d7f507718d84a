/*
 * Read-only response wrapper whose message and result are filled from JSON.
 */
package com.drasalor.tdwt.entity;

import java.util.List;

/**
 * Common server response body: an error or info message, and for the live-position query the
 * result list.
 */
public class ReponseBody {
    private String message;
    /**
     * Stays null when the response has no list, so check it before iterating.
     */
    private List<BoxTrail2> result;

    public String getMessage() {
        return message;
    }

    public List<BoxTrail2> getResult() {
        return result;
    }
}
