package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

/**
 * Registry of the players of the running level (ViewGameplay.playerQuery). Players register
 * themselves by their playerIndex; gameplay code reaches "the" player through getPlayer()/get().
 */
public class PlayerQuery {

    /** Players by index; iterating it walks the players (values). */
    public static class PlayerDictionary extends DictionaryKeyValue<Integer, Player> {
        public Iterator<Player> iterator() {
            return valueIterator();
        }
    }

    /** Input of the registered players: reset() releases every held action. */
    public class PlayerInput {
        public void reset() {
            Iterator<Player> it = players.valueIterator();
            while (it.hasNext()) {
                it.next().releaseAllActions();
            }
            ControllerManager.releaseAllPlayers();
        }
    }

    private final PlayerDictionary players = new PlayerDictionary();
    private final PlayerInput input = new PlayerInput();
    private Player player;
    private boolean locked;
    private boolean paused;

    public PlayerQuery() {
    }

    /** Registers a player (replacing one with the same index); the first registered one is the main player. */
    public void set(Player p) {
        if (p == null) {
            return;
        }
        players.put(p.playerIndex, p);
        if (player == null || player.playerIndex == p.playerIndex || p.playerIndex == 0) {
            player = p;
        }
    }

    /** The main (first) player, null before the level created one. */
    public Player getPlayer() {
        return player;
    }

    public Player get() {
        return getPlayer();
    }

    public PlayerDictionary getPlayers() {
        return players;
    }

    public ArrayList<Player> getPlayerList() {
        ArrayList<Player> list = new ArrayList<Player>();
        Iterator<Player> it = players.valueIterator();
        while (it.hasNext()) {
            list.add(it.next());
        }
        return list;
    }

    public PlayerInput getController() {
        return input;
    }

    /** Locks or unlocks the input of every player (wave/camera locks). */
    public void setLocked(boolean lock) {
        locked = lock;
        ControllerManager.setLocked(lock);
        if (lock) {
            input.reset();
        }
    }

    public boolean isLocked() {
        return locked;
    }

    /** Suspends player input while the camera is taken over. */
    public void pause() {
        paused = true;
        input.reset();
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void dispose() {
        input.reset();
    }

    public void deallocate() {
        players.clear();
        player = null;
        locked = false;
        paused = false;
    }
}
