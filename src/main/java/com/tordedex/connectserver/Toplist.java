/*
 * One leaderboard as arrays of accounts, nicknames and integer scores.
 */
package com.tordedex.connectserver;

public class Toplist
{
	public String[] listAccount;
	public String[] listNickname;
	public int[] listScore;
}
