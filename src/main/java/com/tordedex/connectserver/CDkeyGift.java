/*
 * Gift contents as three text arrays: prop IDs, prop names and counts.
 */
package com.tordedex.connectserver;

public class CDkeyGift
{
	public String[] listPropID;
	public String[] listPropName;
	public String[] listCount;
}
