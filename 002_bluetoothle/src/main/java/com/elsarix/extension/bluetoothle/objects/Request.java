package com.elsarix.extension.bluetoothle.objects;

/**
 * A central's read or write request, kept until the application responds to it.
 */
public class Request
{
	public Central				central;
	public Characteristic		characteristic;
	/**
	 * Sent back unchanged in the response.
	 */
	public int					offset;
	/**
	 * Always true for reads, and true for every write stored to await a response.
	 */
	public boolean				responseNeeded;
	public boolean				preparedWrite;
	/**
	 * Null for reads.
	 */
	public byte[]				value;


	public Request( Central central, Characteristic characteristic, int offset, boolean responseNeeded, boolean preparedWrite, byte[] value )
	{
		this.central		= central;
		this.characteristic	= characteristic;
		this.offset			= offset;
		this.responseNeeded	= responseNeeded;
		this.preparedWrite	= preparedWrite;
		this.value			= value;
	}

}
