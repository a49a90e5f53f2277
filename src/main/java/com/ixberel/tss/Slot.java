/*
 * A schedule slot: its type name and its length in milliseconds.
 */
package com.ixberel.tss;

public class Slot
{
	public String type;
	public long durationMillis;

	public Slot(String type, long durationMillis)
	{
		this.type = type;
		this.durationMillis = durationMillis;
	}
}
