package com.drasalor.tdwt.result;

/**
 * Paged server result. The page content is read from the JSON key "items"; the field is protected
 * so subclasses can expose it under their own name.
 */
public class PageDate<T> {
    protected T items;

    public T getItems() {
        return items;
    }
}
