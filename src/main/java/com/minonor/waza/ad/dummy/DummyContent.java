/*
 * Holds a fixed set of three sample items, built once in the static initializer, and exposes them
 * both as an ordered list and as a map keyed by id. Both collections are public, mutable static
 * state shared across the process.
 */
package com.minonor.waza.ad.dummy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class for providing sample content for user interfaces.
 */
public class DummyContent {

    /**
     * An array of sample (dummy) items.
     */
    public static List<DummyItem> ITEMS = new ArrayList<DummyItem>();

    /**
     * A map of sample (dummy) items, by ID.
     */
    public static Map<String, DummyItem> ITEM_MAP = new HashMap<String, DummyItem>();

    static {
        // Add 3 sample items.
        addItem(new DummyItem("1", "Item 1"));
        addItem(new DummyItem("2", "Item 2"));
        addItem(new DummyItem("3", "Item 3"));
    }

    /**
     * Keeps the list and the map in step; a repeated id would replace the map entry while the list
     * kept both items.
     */
    private static void addItem(DummyItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

    /**
     * A dummy item representing a piece of content.
     */
    public static class DummyItem {
        public String id;
        public String name;

        public DummyItem(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * String conversion yields only the name, e.g. "Item 2", not the id.
         */
        @Override
        public String toString() {
            return name;
        }
    }
}
