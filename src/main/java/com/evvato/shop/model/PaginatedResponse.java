package com.evvato.shop.model;

import java.util.List;

/**
 * One page of a list; next is the next page's URL, or null on the last page.
 */
public class PaginatedResponse<T> {
    private List<T> results;
    private String next;

    /**
     * Holds this page's items only, not those of earlier pages.
     */
    public List<T> getResults() {
        return results;
    }

    public String getNext() {
        return next;
    }
}
