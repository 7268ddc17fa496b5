/*
 * An EpgData with no entries that carries an error code, either connection or parsing, and the
 * exception that caused it.
 */
package org.fenrorex.sat7arabic;

public class EmptyEpgData extends EpgData
{
	int mErrorCode = 0;
	Exception mException;
	
	static public final int ERROR_CONNECTION = 1000;
	static public final int ERROR_PARSING = 1001;
	
	public EmptyEpgData(int errorCode, Exception exception)
	{
		mErrorCode = errorCode;
		mException = exception;
	}
}
