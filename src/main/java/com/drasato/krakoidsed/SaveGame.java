package com.drasato.krakoidsed;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scores keyed by "level-iteration" id, serialized as {"version":"1.1","profile":{id:score,...}}.
 */
public class SaveGame {
	
	// The serialized format we will write now.
    private static final String SERIAL_VERSION = "1.1";

    // Tag used for logging
    private static final String TAG = "krakoidse";

    // mLevelScore[level-iteration] = score
    // e.g. mLevelScore["1-1"] means score for iteration 1 of level 1.
    Map<String,Integer> mLevelScore = new HashMap<String,Integer>();

    // Create an empty version
    public SaveGame() {
    }

    // Load state from a string (JSON)
    public SaveGame(String data) {
        if (data != null) {
            loadFromJson(data);
        }
    }

    // Load state from raw data (we assume it's JSON)
    public SaveGame(byte[] data) {
        if (data != null) {
            // Decodes with the platform default charset, the same one toBytes() uses for encoding.
            // On Android that is UTF-8.
            loadFromJson(new String(data));
        }
    }

    public synchronized void loadFromJson(String jsonData) {
        // Clearing first means null, blank or failing input leaves an empty map, never a partial
        // one.
        zero();
        if (jsonData == null || jsonData.trim().equals("")) {
            return;
        }

        try {
            JSONObject obj = new JSONObject(jsonData);

            String versionFound = obj.getString("version");
            if (!versionFound.equals(SERIAL_VERSION)) {
                // Any other version throws an unchecked exception to the caller. The map is
                // already empty at that point.
                throw new RuntimeException("Unexpected loot format " + versionFound);
            }

            JSONObject levelsJs = obj.getJSONObject("profile");

            // for each level...
            Iterator<String> iter = levelsJs.keys();
            while (iter.hasNext()) {
                String levelIt = iter.next();
                mLevelScore.put(levelIt, levelsJs.getInt(levelIt));
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
            Log.e(TAG, "Save data has a syntax error: " + jsonData, ex);
            // Syntax errors are logged and swallowed, leaving no scores.
            mLevelScore.clear();
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            throw new RuntimeException("Save data has an invalid number in it: " +
                    jsonData, ex);
        }
    }

    // Converts our JSON representation into a byte array.
    public byte[] toBytes() {
        return toString().getBytes();
    }

    /** Get a string representation.  It's JSON. */
    @Override
    public synchronized String toString() {
        try {
            JSONObject levelsJs = new JSONObject();

            // Keys follow HashMap iteration order, so key order in the JSON is not fixed.
            for (String it : mLevelScore.keySet()) {
                levelsJs.put(it, mLevelScore.get(it));
            }

            JSONObject obj = new JSONObject();
            obj.put("version", SERIAL_VERSION);
            obj.put("profile", levelsJs);

            return obj.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
            throw new RuntimeException(
                    "Error converting save data to JSON.", ex);
        }
    }

    /** Makes ALL data zero */
    public synchronized void zero() {
        mLevelScore.clear();
    }

    // Returns progress for a given level
    public synchronized int getLevelScore(String iterationId) {
        Integer currentValue = mLevelScore.get(iterationId);
        // A missing id reads as 0.
        return (currentValue == null) ? 0 : currentValue;
    }


    // Sets progress for a given level
    public synchronized void setLevelScore(String iterationId, int score) {
        // A score of 0 removes the key, so zeros never reach the JSON. Reading the id still
        // returns 0.
        if (score == 0) {
            if (mLevelScore.containsKey(iterationId)) {
                mLevelScore.remove(iterationId);
            }
        } else {
            mLevelScore.put(iterationId, score);
        }
    }

    // Sets progress for a given level
    public void setLevelScore(int level, int iteration, int score) {
        // Example: level 2, iteration 3 gives the key "2-3".
        setLevelScore(String.valueOf(level) + "-" + String.valueOf(iteration), score);
    }

    
}
