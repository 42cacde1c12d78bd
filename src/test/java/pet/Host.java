package pet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.craftbukkit.Main;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.yaml.snakeyaml.Yaml;

/**
 * Starts the server stand-in as the start does and reads what a user would: the lines it
 * prints, the wolves in the world, the rows in Pet's database and the files in its folder.
 */
public abstract class Host {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	static final PrintStream STDOUT = System.out;
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	Server server;
	Pet pet;
	File folder;

	@Before
	public void capture() {
		System.setOut(new PrintStream(out, true));
		folder = new File(tmp.getRoot(), "plugins/Pet");
	}

	@After
	public void stop() {
		System.setOut(STDOUT);
		if (pet != null) {
			server.getPluginManager().disablePlugin(pet);
		}
	}

	// the shipped config.yml with settings such as "maxFood.init: 30" changed
	@SuppressWarnings("unchecked")
	String start(String... settings) throws Exception {
		Yaml yaml = new Yaml();
		Map<String, Object> config = (Map<String, Object>) yaml.load(getClass().getResourceAsStream("/config.yml"));
		for (String s : settings) {
			String[] kv = s.split(": ", 2);
			String[] path = kv[0].split("\\.");
			Map<String, Object> map = config;
			for (int i = 0; i < path.length - 1; i++) {
				map = (Map<String, Object>) map.get(path[i]);
			}
			map.put(path[path.length - 1], yaml.load(kv[1]));
		}
		folder.mkdirs();
		FileWriter w = new FileWriter(new File(folder, "config.yml"));
		yaml.dump(config, w);
		w.close();
		out.reset();
		server = Main.start(tmp.getRoot());
		pet = (Pet) server.getPluginManager().getPlugin("Pet");
		return out.toString();
	}

	// the start's lines; gives what was printed meanwhile
	String run(String... lines) {
		out.reset();
		for (String line : lines) {
			ticks(Main.handle(server, line));
		}
		return out.toString();
	}

	void ticks(int n) {
		for (int i = 0; i < n; i++) {
			server.getScheduler().tick();
		}
	}

	String restart() {
		out.reset();
		server.getPluginManager().disablePlugin(pet);
		server.getPluginManager().enablePlugin(pet);
		return out.toString();
	}

	Player player(String name) {
		return server.player(name);
	}

	List<Wolf> wolves() {
		List<Wolf> list = new ArrayList<Wolf>();
		for (Entity e : server.getWorlds().get(0).getEntities()) {
			if (e instanceof Wolf && ((Wolf) e).isTamed()) {
				list.add((Wolf) e);
			}
		}
		return list;
	}

	Wolf wolf() {
		return wolves().get(0);
	}

	// the first value that the query gives, or null
	String db(String sql) throws Exception {
		Connection c = DriverManager.getConnection("jdbc:sqlite:" + folder + "/Pet.db");
		try {
			ResultSet rs = c.createStatement().executeQuery(sql);
			return rs.next() ? rs.getString(1) : null;
		} finally {
			c.close();
		}
	}
}
