/*
 * Starts the GetDve activity under Robolectric and opens a local GameServiceStandIn server holding
 * the client's own private key. It then prints one answer from each main service call and asserts
 * nothing. initSDK runs first because it sets the account that later calls act as. The saves come
 * before the load, toplist and rank calls so that those have data.
 */
package com.tordedex.connectserver;

import com.tordedex.gameservice.GameServiceStandIn;

import java.util.Arrays;

import org.cocos2dx.lib99.GetDve;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the game under Robolectric, then makes the service calls that the game's scripts make. */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher
{
	@Test
	public void launch() throws Exception
	{
		Robolectric.buildActivity(GetDve.class).setup();
		GameServiceStandIn service = new GameServiceStandIn(0, TordedexInterface.game_PrivateKey);
		// The server listens on a free port, so the URL is built from the port it reports.
		TordedexInterface.serverUrl = "http://127.0.0.1:" + service.getPort() + "/OTTGame/";
		System.out.println("initSDK: " + TordedexInterface.initSDK("boss1", "game1", "player1"));
		System.out.println("SaveGameData: " + TordedexInterface.SaveGameData("玩家一", 1, "第三关", ""));
		System.out.println("LoadGameData: " + TordedexInterface.LoadGameData(1));
		System.out.println("SaveScore: " + TordedexInterface.SaveScore("玩家一", 1200, "", "weekly"));
		Toplist toplist = TordedexInterface.GetToplist(10, "weekly");
		System.out.println("GetToplist: " + Arrays.toString(toplist.listNickname) + " " + Arrays.toString(toplist.listScore));
		System.out.println("GetRank: " + TordedexInterface.GetRank("weekly"));
		service.stop();
	}
}
