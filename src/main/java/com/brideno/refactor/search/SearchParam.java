package com.brideno.refactor.search;

/**
 * A search built from the map JS sends: the lower-cased term.
 */
public class SearchParam {
    final String term;

    SearchParam(String term) {
        this.term = term;
    }
}
