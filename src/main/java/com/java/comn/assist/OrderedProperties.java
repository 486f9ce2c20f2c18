/*
 * Keeps Properties entries in insertion order: each put also lands in a LinkedHashMap, and the
 * key, entry and name views read from that map, so loaded entries iterate in file order while get
 * and getProperty still use the inherited table.
 */
package com.java.comn.assist;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 有序属性集合
 */
public class OrderedProperties extends Properties {

	private static final long serialVersionUID = -4627607243846121965L;
	
	private final LinkedHashMap<Object, Object> propertiesMap = new LinkedHashMap<>();
	
	@Override
	public Enumeration<Object> keys() {
        return Collections.enumeration(propertiesMap.keySet());
    }
    
	@Override
    public Set<Map.Entry<Object, Object>> entrySet() {
        return propertiesMap.entrySet();
    }
    
	@Override
	public Object put(Object key, Object value) {
		// The inherited table rejects a null key or value, so such pairs reach only the ordered
		// map.
		if (key != null && value != null) super.put(key, value);
		return propertiesMap.put(key, value);
	}
	
	@Override
	public Set<Object> keySet() {
		return propertiesMap.keySet();
	}
	
	@Override
    public Set<String> stringPropertyNames() {
        Set<String> set = new LinkedHashSet<>();
        for (Object key : propertiesMap.keySet()) {
        	// Only the ordered map can hold a null key; it is skipped so toString cannot fail.
        	if(key==null) continue;
            set.add(key.toString());
        }
        return set;
    }
	
}
