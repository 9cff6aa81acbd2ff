/*
 * Objects that write their fields and read them back in the same order, with a short class code.
 */
package com.dradavex.secondscreen.client.io;

public interface Externalisable {

	public short getClassId();

	void readExternal(Reader input);

	void writeExternal(Writer output);
}
