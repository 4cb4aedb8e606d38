// Stand-in for NoHttp's MultiValueMap, written for this app: a request's form fields, in the
// order they were added; a key may hold several values.
package com.yanzhenjie.nohttp.tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultiValueMap<K, V> {

    private final Map<K, List<V>> map = new LinkedHashMap<>();

    public void add(K key, V value) {
        map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    public Set<K> keySet() {
        return map.keySet();
    }

    public List<V> getValues(K key) {
        return map.get(key);
    }

    public V getValue(K key, int index) {
        return map.get(key).get(index);
    }
}
