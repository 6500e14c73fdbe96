/*
 * Coin kinds as three text arrays: coin IDs, coin names and ratios.
 */
package com.tordedex.connectserver;

public class CoinRatio
{
	public String[] listCoinID;
	public String[] listCoinName;
	public String[] listRatio;
}
