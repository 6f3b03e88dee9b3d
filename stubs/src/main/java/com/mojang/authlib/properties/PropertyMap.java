// Stand-in for authlib's PropertyMap: a profile's properties, several to a name.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PropertyMap {
    private final Map<String, List<Property>> values = new ConcurrentHashMap<>();

    public boolean put(String name, Property property) {
        // Duplicates are all kept here; authlib's set-backed multimap keeps one.
        return values.computeIfAbsent(name, key -> new ArrayList<>()).add(property);
    }

    public Collection<Property> get(String name) {
        return values.getOrDefault(name, List.of());
    }
}
