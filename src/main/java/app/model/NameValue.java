/*
 * Holds one name and value pair, reachable through the public fields or through the getters and
 * setters.
 */
package app.model;

public class NameValue {

    public String name;

    public String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}
    
}
