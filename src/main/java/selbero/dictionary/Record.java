/*
 * Groups related definitions into one entry of a dictionary. Each new record takes the next value
 * of a static counter seeded from the clock when the class loads. The id is serialized with the
 * record, while the static counter is not.
 */
package selbero.dictionary;

import java.io.Serializable;
import java.util.Vector;

public class Record implements Serializable {

  private static long counter = System.currentTimeMillis();

  private final long id = counter++;

  private Vector<Definition> property_values;

  private Dictionary dictionary;

  public Record(Dictionary dict) {
    this.property_values = new Vector<Definition>();
    this.dictionary = dict;
  }

  public long getRecordId() {
    return id;
  }

  public void addDefinition(Definition definition) {
    // Adding the same definition twice lists it twice here.
    property_values.add(definition);
    definition.addDefinitionToRecord(this);
  }

  public Dictionary getDictionary() {
    return dictionary;
  }

  public Vector<Definition> getDefinitions() {
    return property_values;
  }

  public String toString() {
    String toret = "[#" + id + "]\n";
    for (Definition definition : property_values) {
      toret += "\t" + definition.toString() + "\n";
    }
    return toret;
  }
}
