/*
 * Typed get and set contract for named values, with a default returned on read; setters and
 * remove2 report success as a boolean.
 */
package shark;

public interface KeyValueStore {
	String getString(String name, String defValue);
	int getInt(String name, int defValue);
	boolean getBoolean(String name, boolean defValue);
	boolean setString(String name, String value);
	boolean setInt(String name, int value);
	boolean setBoolean(String name, boolean value);
	boolean remove2(String name);
}
