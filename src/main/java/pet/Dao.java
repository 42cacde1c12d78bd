package pet;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The plugin's SQLite store: one database file, named after the plugin, in its folder. Errors
 * print their stack trace.
 */
public class Dao {

	Connection conn;

	/**
	 * Made before config.yml is saved, so the folder is created when it is missing.
	 */
	public Dao(String filePath, String pn) {
		try {
			new File(filePath).mkdirs();
			Class.forName("org.sqlite.JDBC");
			conn = DriverManager.getConnection("jdbc:sqlite:" + filePath + pn
					+ ".db");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the create statement only when the table is missing, so its rows survive a restart.
	 */
	public void create(String sql, String table) {
		try {
			PreparedStatement ps = conn
					.prepareStatement("select name from sqlite_master where type='table' and name=?");
			ps.setString(1, table);
			boolean exists = ps.executeQuery().next();
			ps.close();
			if (!exists) {
				execute(sql);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The values take the places of the ?s in the statement, in order.
	 */
	public void execute(String sql, Object... values) {
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ps.executeUpdate();
			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The statement stays open while the caller reads the rows. Null on an error.
	 */
	public ResultSet query(String sql) {
		try {
			return conn.createStatement().executeQuery(sql);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void close() {
		try {
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
