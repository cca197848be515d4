/*
 * Describes one origin of definitions in a dictionary: it owns a list of properties, each holding
 * definition values, and getAllDefinitions flattens them. addProperty reuses a property whose ID
 * matches ignoring case, so a second call with a different name keeps the first name. Equality is
 * by case-insensitive ID, which is how LocalDictionary.addSource detects an existing source.
 */
package selbero.dictionary;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Cada "SOURCE" corresponde a una entrada del diccionario.
 */
public class Source implements Serializable {

  /**
   * Identificador del source
   */
  private String ID;

  /**
   * Nombre del source
   */
  private String name;

  /**
   * Properties del source
   */
  private Vector<Property> properties;

  private Dictionary dictionary;

  public Source(Dictionary dict, String ID, String name) {
    this.properties = new Vector<Property>();
    this.dictionary = dict;
    this.name = name;
    this.ID = ID;
  }

  public Property addProperty(String id, String name) {
    Property property = getPropertyByID(id);
    if (property == null) {
      property = new Property(this, id, name);
      properties.add(property);
    }
    return property;
  }

  public String getID() {
    return ID;
  }

  public String getName() {
    return name;
  }

  public Dictionary getDictionary() {
    return dictionary;
  }

  public Vector<Property> getAllProperties() {
    return properties;
  }

  public Property getPropertyByID(String id) {
    for (Property property : properties) {
      if (property.getID().equalsIgnoreCase(id)) {
        return property;
      }
    }
    return null;
  }

  public Vector<Definition> getAllDefinitions() {
    // A fresh vector is built on each call, ordered by property and then by value, so changes to
    // it don't reach the properties.
    Vector<Definition> toret = new Vector<Definition>();
    for (Property property : properties) {
      toret.addAll(property.getAllPropertyValues());
    }
    return toret;
  }

  public String toString() {
    return name;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Source) {
      Source source = (Source) o;
      if (source.getID().equalsIgnoreCase(ID)) {
        return true;
      }
    }
    return false;
  }
  
}
