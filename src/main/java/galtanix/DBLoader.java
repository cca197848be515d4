/*
 * Builds and runs one parameterized INSERT into a table of the MySQL bio_store database, with the
 * RDF_ID column first and then the given columns. insertIntoBioStore opens its own connection on
 * each call and quotes the table and column names through quoteIdentifier. It binds rdf_id and
 * each value as strings, and wraps any failure in a RuntimeException.
 */
package galtanix;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.List;

public class DBLoader
{
    public static void insertIntoBioStore(String table, String rdf_id, List fields, List values)
    {
       Connection conn = null;
       try
       {
           Class.forName ("com.mysql.jdbc.Driver");
           String url = "jdbc:mysql://localhost:3306/bio_store";
		
           // the account is a setting: -Dbio_store.user and -Dbio_store.password
           conn = DriverManager.getConnection (url, System.getProperty("bio_store.user", "root"),
                   System.getProperty("bio_store.password", "<db-password>"));

           String field;
           String value;
           // Example: table genes with fields [name, org] gives INSERT INTO `genes`
           // (RDF_ID,`name`,`org`) values (?,?,?).
           String sql = "INSERT INTO " + quoteIdentifier(table) + " (RDF_ID,";
           // fields and values must have equal sizes, or the column and placeholder counts differ
           // and the statement fails.
           int num_fields = fields.size();
           // The last field is appended after the loop so that no trailing comma comes before the
           // closing parenthesis.
           for(int i=0 ; i < num_fields - 1 ; i++)
           {
               field = (String)fields.get(i);
               sql = sql + quoteIdentifier(field) + ",";
           }
           // Fields and values must be non-empty, else get(-1) throws.
           field = (String)fields.get(num_fields - 1);
           sql = sql + quoteIdentifier(field) + ") values (?,";

           int num_values = values.size();
           for(int i=0 ; i < num_values - 1 ; i++)
           {
               sql = sql + "?,";
           }
           value = (String) values.get(num_values - 1);
           sql = sql + "?)";

           // values are bound as parameters, stored as given; a null value is stored as an empty string
           PreparedStatement st = conn.prepareStatement(sql);
           // Parameter 1 is always RDF_ID, so the value at list index i is bound to parameter i +
           // 2.
           st.setString(1, rdf_id);
           for(int i=0 ; i < num_values ; i++)
           {
               value = (String)values.get(i);
               st.setString(i + 2, value == null ? "" : value);
           }
           
           st.executeUpdate();
           conn.close ();
       }
       catch (Exception e)
       {
           throw new RuntimeException(e);
       }
       finally
       {
           // closing the connection closes its statement too
           try { if (conn != null) conn.close(); } catch (Exception e) { }
       }
    }

    private static String quoteIdentifier(String name)
    {
        // Doubling backticks keeps a name that contains one inside the quotes, e.g. a`b becomes
        // `a``b`.
        return "`" + name.replace("`", "``") + "`";
    }
}
