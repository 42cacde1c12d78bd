// Stand-in for the CraftBukkit 1.4.6 server (see README), with only the members that are called.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Values by key; a nested map is held as a MemorySection, reached by a dotted path.
 */
public class MemorySection {
	protected final Map<String, Object> map = new LinkedHashMap<String, Object>();

	public Object get(String path) {
		int dot = path.indexOf('.');
		if (dot < 0) {
			return map.get(path);
		}
		Object o = map.get(path.substring(0, dot));
		return o instanceof MemorySection ? ((MemorySection) o).get(path.substring(dot + 1)) : null;
	}

	public String getString(String path) {
		return getString(path, null);
	}

	public String getString(String path, String def) {
		Object o = get(path);
		return o == null || o instanceof MemorySection ? def : o.toString();
	}

	public int getInt(String path) {
		Object o = get(path);
		return o instanceof Number ? ((Number) o).intValue() : 0;
	}

	public double getDouble(String path) {
		Object o = get(path);
		return o instanceof Number ? ((Number) o).doubleValue() : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		Object o = get(path);
		if (o instanceof List) {
			for (Object e : (List<?>) o) {
				list.add(String.valueOf(e));
			}
		}
		return list;
	}

	public MemorySection createSection(String path, Map<?, ?> values) {
		MemorySection section = new MemorySection();
		section.putAll(values);
		map.put(path, section);
		return section;
	}

	// nested maps become sections
	protected void putAll(Map<?, ?> values) {
		for (Map.Entry<?, ?> e : values.entrySet()) {
			if (e.getValue() instanceof Map) {
				createSection(String.valueOf(e.getKey()), (Map<?, ?>) e.getValue());
			} else {
				map.put(String.valueOf(e.getKey()), e.getValue());
			}
		}
	}

	/**
	 * Deep values add every nested key as a dotted path, beside its section.
	 */
	public Map<String, Object> getValues(boolean deep) {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			values.put(e.getKey(), e.getValue());
			if (deep && e.getValue() instanceof MemorySection) {
				for (Map.Entry<String, Object> sub : ((MemorySection) e.getValue()).getValues(true).entrySet()) {
					values.put(e.getKey() + "." + sub.getKey(), sub.getValue());
				}
			}
		}
		return values;
	}
}
