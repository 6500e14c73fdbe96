/*
 * Checks the TordedexInterface client against a local GameServiceStandIn HTTP server that verifies
 * each request's sign and keeps saved data in memory. Before each test, a fresh server gets the
 * client's game_PrivateKey, serverUrl points at it, and initSDK sets the acting account. Because
 * the URL and the account are static, a test switches player by calling initSDK again and switches
 * server by reassigning serverUrl.
 */
package com.tordedex.connectserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.tordedex.gameservice.GameServiceStandIn;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TordedexInterfaceTest
{
	private GameServiceStandIn service;

	/**
	 * Port 0 lets the system pick a free port, so the URL can be built only after the server has
	 * started and reports it.
	 */
	private void startService(String privateKey) throws Exception
	{
		service = new GameServiceStandIn(0, privateKey);
		TordedexInterface.serverUrl = "http://127.0.0.1:" + service.getPort() + "/OTTGame/";
	}

	@Before
	public void setUp() throws Exception
	{
		startService(TordedexInterface.game_PrivateKey);
		TordedexInterface.initSDK("boss1", "game1", "player1");
	}

	@After
	public void tearDown()
	{
		service.stop();
	}

	@Test
	public void initSdkNeedsAllThreeFields()
	{
		assertTrue(TordedexInterface.initSDK("boss1", "game1", "player1"));
		assertFalse(TordedexInterface.initSDK("boss1", "", "player1"));
	}

	@Test
	public void gameDataSavesAndLoadsChineseText()
	{
		assertTrue(TordedexInterface.SaveGameData("玩家一", 1, "第五关金币三百", ""));
		assertEquals("第五关金币三百", TordedexInterface.LoadGameData(1));
		// Type 2 was never saved, so the server answers Result 2, which the test expects as an
		// empty string.
		assertEquals("", TordedexInterface.LoadGameData(2));
		// The ampersand, equals sign, space and Chinese character come back unchanged only if the
		// client escapes values before the server splits the query on & and = and decodes it as
		// GB2312.
		assertTrue(TordedexInterface.SaveGameData("玩家一", 3, "gold=300&level=5 上", ""));
		assertEquals("gold=300&level=5 上", TordedexInterface.LoadGameData(3));
	}

	@Test
	public void scoresGiveTheToplistInOrderAndEachRank()
	{
		assertNull(TordedexInterface.GetToplist(10, "weekly"));
		TordedexInterface.SaveScore("甲", 300, "", "weekly");
		// The server keeps only the higher score per account, so 300 stays and 100 is dropped.
		TordedexInterface.SaveScore("甲", 100, "", "weekly");
		// Calling initSDK again makes player2 the account for the calls that follow.
		TordedexInterface.initSDK("boss1", "game1", "player2");
		TordedexInterface.SaveScore("乙", 500, "", "weekly");

		Toplist toplist = TordedexInterface.GetToplist(10, "weekly");
		// Highest score first: player2 with 500, then player1 with 300.
		assertArrayEquals(new String[] {"player2", "player1"}, toplist.listAccount);
		assertArrayEquals(new String[] {"乙", "甲"}, toplist.listNickname);
		assertArrayEquals(new int[] {500, 300}, toplist.listScore);
		assertEquals(1, TordedexInterface.GetToplist(1, "weekly").listAccount.length);
		assertEquals(1, TordedexInterface.GetRank("weekly"));
		TordedexInterface.initSDK("boss1", "game1", "player1");
		assertEquals(2, TordedexInterface.GetRank("weekly"));
		TordedexInterface.initSDK("boss1", "game1", "player3");
		// player3 never saved a score, so the server answers Result 2 and the test expects -999.
		assertEquals(-999, TordedexInterface.GetRank("weekly"));
	}

	@Test
	public void reportsAreAccepted()
	{
		assertTrue(TordedexInterface.SavePropConsume("体力"));
		assertTrue(TordedexInterface.SaveOperation(3, 2));
		assertTrue(TordedexInterface.SaveUserAward("13800000000", "101", "5", ""));
	}

	@Test
	public void awardsAddUpPerProp()
	{
		TordedexInterface.SaveUserAward("13800000000", "101", "5", "");
		TordedexInterface.SaveUserAward("13800000000", "101", "7", "");
		// The server adds each Value saved under the account and 101, so 5 + 7 gives 12; 102 has
		// nothing saved and gives -999.
		assertEquals(12, TordedexInterface.GetAwardProp("101"));
		assertEquals(-999, TordedexInterface.GetAwardProp("102"));
	}

	@Test
	public void serverTimeAndVersion()
	{
		assertTrue(TordedexInterface.GetServerTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertArrayEquals(new String[] {"1.0.1", "http://localhost/OTTGame/download/game.apk"}, TordedexInterface.GetVersion());
	}

	@Test
	public void giftsOfACdKeyOnceAndOfTheLogin()
	{
		CDkeyGift gift = TordedexInterface.GetDataByCDKey("NEWYEAR2026");
		assertArrayEquals(new String[] {"201", "202"}, gift.listPropID);
		assertArrayEquals(new String[] {"金币", "复活卡"}, gift.listPropName);
		assertArrayEquals(new String[] {"1000", "2"}, gift.listCount);
		// The server remembers each key and user pair it has answered, so the same user's second
		// use is refused and gives null.
		assertNull(TordedexInterface.GetDataByCDKey("NEWYEAR2026"));

		CDkeyGift login = TordedexInterface.GetLoginData();
		assertArrayEquals(new String[] {"101"}, login.listPropID);
		assertArrayEquals(new String[] {"体力"}, login.listPropName);
		assertArrayEquals(new String[] {"5"}, login.listCount);
	}

	@Test
	public void coinRatios()
	{
		CoinRatio ratio = TordedexInterface.GetCoinRatio();
		assertArrayEquals(new String[] {"1", "2"}, ratio.listCoinID);
		assertArrayEquals(new String[] {"金币", "钻石"}, ratio.listCoinName);
		assertArrayEquals(new String[] {"100", "10"}, ratio.listRatio);
	}

	@Test
	public void aServiceWithAnotherKeyRefusesTheSign() throws Exception
	{
		// The new server's key differs from the client's, so every md5 sign the client sends
		// mismatches and the server answers Result 1.
		service.stop();
		startService("ANOTHER_KEY");
		assertFalse(TordedexInterface.SaveGameData("玩家一", 1, "data", ""));
		assertEquals("sign mismatch", TordedexInterface.GetServerTime());
	}

	@Test
	public void signingHelpersGiveKnownValues()
	{
		assertEquals("900150983cd24fb0d6963f7d28e17f72", TordedexInterface.md5s("abc"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", TordedexInterface.md5S("abc"));
		// encode writes each character's code between bars: a is 97 and b is 98.
		assertEquals("|97||98|", TordedexInterface.encode("ab"));
	}

	@Test
	public void noServiceListeningGivesTheEmptyAnswer()
	{
		service.stop();
		// With nothing listening, the request fails and LoadGameData gives an empty string.
		assertEquals("", TordedexInterface.LoadGameData(1));
	}

	@Test
	public void aReplyThatComesAfterTheWaitIsNotTakenForTheNextCall() throws Exception
	{
		// The reply to Type 1 comes only once Type 2 is asked, after the client gave up waiting.
		CountDownLatch secondAsked = new CountDownLatch(1);
		HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A new thread per exchange lets the Type 2 request be handled while the Type 1 handler is
		// still blocked on the latch.
		slow.setExecutor(command -> new Thread(command).start());
		slow.createContext("/OTTGame/", exchange ->
		{
			String type = exchange.getRequestURI().getQuery().contains("Type=1") ? "1" : "2";
			try
			{
				if (type.equals("1"))
				{
					// Type 1 waits here, so its reply cannot come before LoadGameData(2) is sent,
					// which happens only after the client has given up on Type 1.
					secondAsked.await();
				} else
				{
					secondAsked.countDown();
					Thread.sleep(500);
				}
			} catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			byte[] json = ("{\"Result\":0,\"Description\":\"{\\\"GameData\\\":\\\"type" + type + "\\\"}\"}").getBytes();
			// Same framing as the service: a 4-byte little-endian length, then the JSON bytes.
			byte[] body = ByteBuffer.allocate(4 + json.length).order(ByteOrder.LITTLE_ENDIAN).putInt(json.length).put(json).array();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		slow.start();
		TordedexInterface.serverUrl = "http://127.0.0.1:" + slow.getAddress().getPort() + "/OTTGame/";
		assertEquals("", TordedexInterface.LoadGameData(1));
		// Getting type2 shows that the late Type 1 reply was not read as this call's answer.
		assertEquals("type2", TordedexInterface.LoadGameData(2));
		slow.stop(0);
	}
}
