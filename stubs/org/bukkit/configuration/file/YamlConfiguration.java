// Stand-in for the CraftBukkit 1.4.6 server (see README), with only the members that are called.
package org.bukkit.configuration.file;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * The YAML work is handed on to SnakeYAML.
 */
public class YamlConfiguration extends FileConfiguration {

	@Override
	public void load(String file) throws IOException, InvalidConfigurationException {
		Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
		try {
			Object data = new Yaml().load(in);
			if (data != null && !(data instanceof Map)) {
				throw new InvalidConfigurationException(new IllegalArgumentException("not a map: " + file));
			}
			map.clear();
			if (data != null) {
				putAll((Map<?, ?>) data);
			}
		} catch (YAMLException e) {
			throw new InvalidConfigurationException(e);
		} finally {
			in.close();
		}
	}

	@Override
	public void save(String file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			// Unlike Bukkit's YamlConfiguration, no header from the options is written.
			new Yaml(options).dump(plain(this), out);
		} finally {
			out.close();
		}
	}

	// sections back to plain maps, for SnakeYAML
	private static Map<String, Object> plain(MemorySection section) {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : section.getValues(false).entrySet()) {
			Object v = e.getValue();
			values.put(e.getKey(), v instanceof MemorySection ? plain((MemorySection) v) : v);
		}
		return values;
	}
}
