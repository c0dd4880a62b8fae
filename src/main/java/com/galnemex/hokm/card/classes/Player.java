package com.galnemex.hokm.card.classes;

import android.content.Context;

import com.galnemex.hokm.card.R;
import com.galnemex.hokm.card.game.GameRound;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Player {
    public String name;
    public int avatar;
    public List<Card> cards = new ArrayList<>();
    // the bot that plays for this player; on the user's south seat it only follows the play
    public GameRound bot;

    /**
     * Only name and avatar are written, so fromJson leaves cards empty and bot null.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("name", name).put("avatar", avatar);
    }

    public static Player fromJson(JSONObject json) throws JSONException {
        Player player = new Player();
        player.name = json.getString("name");
        player.avatar = json.getInt("avatar");
        return player;
    }

    /**
     * n players with distinct names, picked at random from the bot names.
     */
    public static List<Player> createRandomPlayers(Context context, int n) {
        List<String> names = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.bot_names)));
        Collections.shuffle(names);
        List<Player> players = new ArrayList<>();
        // n must not exceed the number of bot names, or get throws.
        for (int i = 0; i < n; i++) {
            Player player = new Player();
            player.name = names.get(i);
            // Avatars follow position 1..n, not the shuffled names.
            player.avatar = i + 1;
            players.add(player);
        }
        return players;
    }
}
