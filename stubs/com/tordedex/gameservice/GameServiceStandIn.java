/*
 * Stand-in for the game's online service (the game's server is not rebuilt here): an HTTP server on
 * 127.0.0.1 that checks each request's sign against the private key it is given and answers from
 * memory and from stubs/gameservice.json, framed as the service frames it: a 4-byte little-endian
 * length, then that many bytes of GB2312 JSON {"Result":int,"Description":...}.
 */
package com.tordedex.gameservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServiceStandIn
{
	private static final Charset GB2312 = Charset.forName("GB2312");
	private final String privateKey;
	private final JSONObject data;
	private final HttpServer server;
	private final Map<String, String> gameData = new HashMap<>();
	private final Map<String, Map<String, JSONObject>> scores = new HashMap<>();
	private final Map<String, Integer> awards = new HashMap<>();
	private final Set<String> usedCDKeys = new HashSet<>();
	private final List<Map<String, String>> reports = new ArrayList<>();

	/** Starts listening on 127.0.0.1 at port (0 for any free one). */
	public GameServiceStandIn(int port, String privateKey) throws Exception
	{
		this.privateKey = privateKey;
		data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/gameservice.json")), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/OTTGame/", this::handle);
		server.start();
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String answer;
		try
		{
			answer = answer(exchange.getRequestURI());
		} catch (Exception e)
		{
			answer = "{\"Result\":9,\"Description\":" + JSONObject.quote("bad request: " + e) + "}";
		}
		byte[] json = answer.getBytes(GB2312);
		byte[] body = ByteBuffer.allocate(4 + json.length).order(ByteOrder.LITTLE_ENDIAN).putInt(json.length).put(json).array();
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private String answer(URI uri) throws Exception
	{
		// The client sends its values escaped in the service's GB2312; sign is the md5 of the
		// values in their order followed by the private key.
		Map<String, String> p = new HashMap<>();
		String signed = "";
		for (String pair : uri.getRawQuery().split("&"))
		{
			String[] kv = pair.split("=", 2);
			String value = URLDecoder.decode(kv[1], GB2312);
			p.put(kv[0], value);
			signed += kv[0].equals("sign") ? "" : value;
		}
		byte[] md5 = MessageDigest.getInstance("MD5").digest((signed + privateKey).getBytes(GB2312));
		if (!String.format("%032x", new BigInteger(1, md5)).equals(p.get("sign")))
		{
			return result(1, "sign mismatch");
		}
		String name = uri.getPath().substring(uri.getPath().lastIndexOf('/') + 1).replace(".ashx", "");
		String account = p.get("GameID") + "/" + p.get("Account") + "/";
		Map<String, JSONObject> typeScores = scores.computeIfAbsent(p.get("GameID") + "/" + p.get("Type"), k -> new HashMap<>());
		List<JSONObject> board = new ArrayList<>(typeScores.values());
		board.sort((a, b) -> b.optInt("Score") - a.optInt("Score"));
		switch (name)
		{
		case "SaveGameData":
			gameData.put(account + p.get("Type"), p.get("GameData"));
			return result(0, "saved");
		case "LoadGameData":
			String saved = gameData.get(account + p.get("Type"));
			return saved == null ? result(2, "no game data") : result(0, new JSONObject().put("GameData", saved));
		case "SaveScore":
			JSONObject best = typeScores.get(p.get("Account"));
			int score = Integer.parseInt(p.get("Score"));
			if (best == null || best.getInt("Score") < score)
			{
				typeScores.put(p.get("Account"),
						new JSONObject().put("Account", p.get("Account")).put("NickName", p.get("NickName")).put("Score", score));
			}
			return result(0, "saved");
		case "GetToplist":
			JSONObject top = new JSONObject().put("Account", new JSONArray()).put("NickName", new JSONArray()).put("Score", new JSONArray());
			for (JSONObject entry : board.subList(0, Math.min(Integer.parseInt(p.get("Num")), board.size())))
			{
				for (String field : new String[] {"Account", "NickName", "Score"})
				{
					top.getJSONArray(field).put(entry.get(field));
				}
			}
			return result(0, top);
		case "GetRank":
			for (int i = 0; i < board.size(); i++)
			{
				if (board.get(i).getString("Account").equals(p.get("Account")))
				{
					return result(0, new JSONObject().put("Rank", i + 1));
				}
			}
			return result(2, "no score");
		case "SaveUserAward":
			awards.merge(account + p.get("Type"), Integer.parseInt(p.get("Value")), Integer::sum);
			return result(0, "saved");
		case "GetAwardProp":
			Integer total = awards.get(account + p.get("PropID"));
			return total == null ? result(2, "no award") : result(0, new JSONObject().put("Value", total));
		case "SavePropConsume":
		case "SaveOperation":
			reports.add(p);
			return result(0, "saved");
		case "GetServerTime":
			return result(0, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		case "GetVersion":
		case "GetCoinRatio":
		case "GetLoginData":
			return result(0, data.getJSONObject(name));
		case "GetDataByCDKey":
			JSONObject gift = data.getJSONObject(name).optJSONObject(p.get("CDKey"));
			if (gift == null || !usedCDKeys.add(p.get("CDKey") + "/" + p.get("UserID")))
			{
				return result(3, "unknown or used CD key");
			}
			return result(0, gift);
		default:
			return result(4, "no service " + name);
		}
	}

	private static String result(int result, Object description) throws JSONException
	{
		return new JSONObject().put("Result", result).put("Description", description.toString()).toString();
	}
}
