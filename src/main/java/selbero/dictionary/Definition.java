/*
 * Typed value held under a Property, linking back to the Record it belongs to. The constructor
 * registers the new definition with its property, so it is reachable from that property as soon as
 * it exists. The record is set later through addDefinitionToRecord.
 */
package selbero.dictionary;

import java.io.Serializable;

public class Definition<T> implements Serializable{
	
	private Property property; //[name, id]
	private T content;
	private Record record;
	
	/**
	 * 
	 * @param property
	 * @param content
	 */
	public Definition(Property property, T content) {
		this.record = record;
		this.property = property;
		property.addDefinition(this);
		this.content  = content;
	}
	
	public void addDefinitionToRecord(Record record){
		this.record = record;
	}

	public void setContent(T content) {
		this.content = content;
	}

	public Record getRecord() {
		return record;
	}

	public Property getProperty() {
		return property;
	}

	public T getContent() {
		return content;
	}
	
	public String toString(){
		String toret = "";
		// Produces "[S][source] - [P][property] - {V}{content}"; the property, its source and the
		// content must be non-null.
		toret += "[S]["+this.property.getSource().toString()+"] - [P]["+this.property.toString()+"] - {V}{";
		toret += this.content.toString()+"}";
		return toret;
	}
	
}
