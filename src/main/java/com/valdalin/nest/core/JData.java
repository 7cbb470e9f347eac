package com.valdalin.nest.core;

import com.valdalin.nest.data.GameInfo;

/**
 * The client's copy of what the answers of the social server brought.
 */
public class JData {
	private static GameInfo _currentGame = new GameInfo();

	public static void SetCurrentGame(String code, String name)
	{
		GameInfo game = new GameInfo();
		game.code = code;
		game.name = name;
		_currentGame = game;
	}

	public static GameInfo GetCurrentGameInfo()
	{
		return _currentGame;
	}
}
