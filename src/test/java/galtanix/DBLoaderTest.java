package galtanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.Test;

/** Runs against the MariaDB that .ci/start-mariadb starts. */
public class DBLoaderTest {

	@Test
	public void insertsARowWithQuotesChangedAndNullAsEmpty() throws Exception {
		Connection conn = DriverManager.getConnection("jdbc:mysql://localhost:3306/bio_store", "root", "<db-password>");
		Statement st = conn.createStatement();
		st.executeUpdate("DROP TABLE IF EXISTS dbloader_test");
		st.executeUpdate("CREATE TABLE dbloader_test (RDF_ID VARCHAR(64), name VARCHAR(64), comment VARCHAR(64))");
		DBLoader.insertIntoBioStore("dbloader_test", "pathway'7", Arrays.asList("name", "comment"),
				Arrays.asList("Wnt 'canonical'", null));
		ResultSet rs = st.executeQuery("SELECT RDF_ID, name, comment FROM dbloader_test");
		assertTrue(rs.next());
		assertEquals("pathway\"7", rs.getString(1));
		assertEquals("Wnt \"canonical\"", rs.getString(2));
		assertEquals("", rs.getString(3));
		assertFalse(rs.next());
		st.executeUpdate("DROP TABLE dbloader_test");
		conn.close();
	}

	@Test
	public void printsTheErrorForAMissingTableAndReturns() {
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try {
			DBLoader.insertIntoBioStore("no_such_table", "r1", Arrays.asList("name"), Arrays.asList("x"));
		} finally {
			System.setErr(err);
		}
		assertTrue(printed.toString(), printed.toString().contains("no_such_table' doesn't exist"));
	}
}
