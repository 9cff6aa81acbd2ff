package com.belvator.security.suite.entities;

/**
 * One entry of a plain string list and its row position, as a remove button reports it.
 */
public class GenericItem {
    private final String _item;
    private final int _position;

    public GenericItem(String item, int position) {
        _item = item;
        _position = position;
    }
}
