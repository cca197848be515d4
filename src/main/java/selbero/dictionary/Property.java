/*
 * Holds one named property of a source together with the definitions given as its values;
 * Source.getAllDefinitions gathers definitions from these value lists. Two properties are equal
 * when their IDs match ignoring case, so name, source and values play no part.
 */
package selbero.dictionary;

import java.io.Serializable;
import java.util.Vector;

/**
 * Clase que maneja las propiedades de cada definicion en el diccionario.
 */
public class Property implements Serializable {
    
    private String ID;
    private String name;
    private Vector<Definition> property_values;
    private Source source;
    
    public Property(Source source, String ID, String property_name) {
        this.property_values = new Vector<Definition>();
        this.source = source;
        this.ID = ID;
        this.name = property_name;
    }
    
    public String getID() {
        return ID;
    }
    
    public String getName() {
        return name;
    }
    
    public Vector<Definition> getAllPropertyValues() {
        // Returns the live vector; Source.getAllDefinitions copies from it.
        return property_values;
    }
    
    public void addDefinition(Definition definition) {
        property_values.add(definition);
    }
    
    public Source getSource() {
        return source;
    }
    
    @Override
    public String toString() {
        return name;
    }
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof Property) {
            Property property = (Property) o;
            if (property.getID().equalsIgnoreCase(ID)) {
                return true;
            }
        }
        return false;
    }
}
