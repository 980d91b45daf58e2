/*
 * Picks the first view: release builds show the splash screen, others initialize managers, start
 * level id 0 and open level select directly.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewSplash;

public class GameStart 
{
	public static GameView createStartView()
	{
		if(Game.isReleaseBuild)
		{
			return new ViewSplash();
		}
		else
		{
			Game.initializeManagers();

			LevelInfo.startLevelById(0);
			return new ViewLevelSelect();
		}
	}
}
