/*
 * Declares a single callback, atEndOfList, with no arguments and no result.
 */
package org.fenrorex.sat7arabic;

public interface OnEndOfListListener
{
	public void atEndOfList();

}
