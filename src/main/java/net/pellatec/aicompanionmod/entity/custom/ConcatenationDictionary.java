/*
 * Keeps per-category item counts so that repeated actions can be summed and shown as text such as
 * "3 stone, 1 dirt". A category's map is created on first add. Items keep insertion order, so
 * formatCategory lists them in the order they were first added.
 */
package net.pellatec.aicompanionmod.entity.custom;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

public class ConcatenationDictionary {
    private final Map<String, Map<String, Integer>> data = new HashMap<>();

    // Gets the inner map for a category, creates it if absent
    private Map<String, Integer> getCategoryMap(String category) {
        return data.computeIfAbsent(category, k -> new LinkedHashMap<>());
    }

    // Adds or increments value
    public void addValue(String category, String item, int value) {
        Map<String, Integer> categoryMap = getCategoryMap(category);
        // The first add stores the value as given, and later adds sum into it. Adding stone 2 and
        // then stone 1 gives 3.
        categoryMap.merge(item, value, Integer::sum);
    }

    // Clears a category
    public void clearCategory(String category) {
        Map<String, Integer> categoryMap = data.get(category);
        if (categoryMap != null) {
            // The emptied map stays in place, and formatCategory returns "" for it just as for an
            // absent category.
            categoryMap.clear();
        }
    }

    // Clears all categories
    public void clear() {
        data.clear();
    }

    // Formats category as "x item, y item"
    public String formatCategory(String category) {
        Map<String, Integer> categoryMap = data.get(category);
        if (categoryMap == null || categoryMap.isEmpty()) {
            // Callers append this result to an actor and action, so an empty category yields a
            // line ending in a space.
            return "";
        }

        StringJoiner joiner = new StringJoiner(", ");
        for (Map.Entry<String, Integer> entry : categoryMap.entrySet()) {
            String item = entry.getKey();
            int count = entry.getValue();
            joiner.add(count + " " + item);
        }

        return joiner.toString();
    }

}
