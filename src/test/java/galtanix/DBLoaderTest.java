/*
 * Tests DBLoader.insertIntoBioStore against a local bio_store database. It checks that a row goes
 * in with quotes kept and null stored as an empty string, and that a failed insert reaches the
 * caller as a RuntimeException carrying the database message. It also checks that the login comes
 * from the bio_store.password property. Each test opens its own root connection to create and drop
 * its table.
 */
package galtanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.Test;

/** Runs against the MariaDB that .ci/start-mariadb starts. */
public class DBLoaderTest {

	@Test
	public void insertsARowAsGivenAndNullAsEmpty() throws Exception {
		Connection conn = DriverManager.getConnection("jdbc:mysql://localhost:3306/bio_store", "root", "<db-password>");
		Statement st = conn.createStatement();
		st.executeUpdate("DROP TABLE IF EXISTS dbloader_test");
		st.executeUpdate("CREATE TABLE dbloader_test (RDF_ID VARCHAR(64), name VARCHAR(64), comment VARCHAR(64))");
		// The id and the name hold single quotes, so the check shows they are stored literally.
		DBLoader.insertIntoBioStore("dbloader_test", "pathway'7", Arrays.asList("name", "comment"),
				Arrays.asList("Wnt 'canonical'", null));
		ResultSet rs = st.executeQuery("SELECT RDF_ID, name, comment FROM dbloader_test");
		assertTrue(rs.next());
		assertEquals("pathway'7", rs.getString(1));
		assertEquals("Wnt 'canonical'", rs.getString(2));
		// A null value reads back as an empty string, not as SQL NULL.
		assertEquals("", rs.getString(3));
		assertFalse(rs.next());
		st.executeUpdate("DROP TABLE dbloader_test");
		conn.close();
	}

	@Test
	public void aFailedInsertReachesTheCaller() {
		try {
			DBLoader.insertIntoBioStore("no_such_table", "r1", Arrays.asList("name"), Arrays.asList("x"));
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("no_such_table' doesn't exist"));
		}
	}

	@Test
	public void connectsWithTheAccountOfTheSettings() throws Exception {
		Connection conn = DriverManager.getConnection("jdbc:mysql://localhost:3306/bio_store", "root", "<db-password>");
		// The table exists, so the only thing that can make the insert fail is the login.
		conn.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS dbloader_account (RDF_ID VARCHAR(64), name VARCHAR(64))");
		System.setProperty("bio_store.password", "not the password");
		try {
			DBLoader.insertIntoBioStore("dbloader_account", "r1", Arrays.asList("name"), Arrays.asList("x"));
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("Access denied"));
		} finally {
			// The wrong password is cleared even when an assertion fails, so later tests are
			// unaffected.
			System.clearProperty("bio_store.password");
			conn.createStatement().executeUpdate("DROP TABLE dbloader_account");
			conn.close();
		}
	}
}
