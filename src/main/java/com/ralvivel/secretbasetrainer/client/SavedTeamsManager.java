/*
 * Keeps the player's named teams in a client-side JSON file, loaded lazily into a static list on
 * first use and rewritten in full after every save or delete. Team names act as keys: saving under
 * an existing name replaces that team, and lookups return the first match. If the file exists but
 * can't be read, the session starts with an empty list and all later writes are skipped.
 */
package com.ralvivel.secretbasetrainer.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ralvivel.secretbasetrainer.network.TeamInfoPacket;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class SavedTeamsManager {
    
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String SAVED_TEAMS_FILE = "config/cobblemon-secret-base-trainer/saved_teams.json";
    
    private static List<SavedTeam> savedTeams = new ArrayList<>();
    private static boolean loaded = false;
    /**
     * Once set, this stays true for the rest of the session, because nothing resets it.
     */
    private static boolean loadFailed = false;
    
    public static class SavedTeam {
        public String name;
        public long savedAt;
        public List<TeamInfoPacket.PokemonSummary> pokemon;
        /**
         * Empty when only summaries were stored, as saveTeam does; hasFullData checks for this.
         */
        public List<String> pokemonJson;
        
        public SavedTeam() {}
        
        public SavedTeam(String name, List<TeamInfoPacket.PokemonSummary> pokemon, List<String> pokemonJson) {
            this.name = name;
            this.savedAt = System.currentTimeMillis();
            // Copies both lists so that later changes to the caller's lists don't alter the stored
            // team.
            this.pokemon = new ArrayList<>(pokemon);
            this.pokemonJson = new ArrayList<>(pokemonJson);
        }
        
        public SavedTeam(String name, List<TeamInfoPacket.PokemonSummary> pokemon) {
            this(name, pokemon, new ArrayList<>());
        }
    }
    
    public static void ensureLoaded() {
        // loaded is set even after a failed read, so the file is read at most once per session.
        if (!loaded) {
            loadFromDisk();
            loaded = true;
        }
    }
    
    public static List<SavedTeam> getSavedTeams() {
        ensureLoaded();
        // The list is a copy, but the SavedTeam objects in it are the stored ones, so changing
        // their fields changes the in-memory teams.
        return new ArrayList<>(savedTeams);
    }
    
    public static void saveTeamWithFullData(String name, List<TeamInfoPacket.PokemonSummary> summaries, List<String> pokemonJson) {
        ensureLoaded();
        // Replacing a team moves it to the end of the list and gives it a new savedAt.
        savedTeams.removeIf(t -> t.name.equals(name));
        savedTeams.add(new SavedTeam(name, summaries, pokemonJson));
        saveToDisk();
    }
    
    public static void saveTeam(String name, List<TeamInfoPacket.PokemonSummary> team) {
        saveTeamWithFullData(name, team, new ArrayList<>());
    }
    
    public static void deleteTeam(String name) {
        ensureLoaded();
        savedTeams.removeIf(t -> t.name.equals(name));
        saveToDisk();
    }
    
    public static SavedTeam getTeam(String name) {
        ensureLoaded();
        return savedTeams.stream().filter(t -> t.name.equals(name)).findFirst().orElse(null);
    }
    
    public static boolean hasFullData(SavedTeam team) {
        return team.pokemonJson != null && !team.pokemonJson.isEmpty();
    }
    
    private static File getSaveFile() {
        File gameDir = class_310.method_1551().field_1697;
        return new File(gameDir, SAVED_TEAMS_FILE);
    }
    
    private static void loadFromDisk() {
        File file = getSaveFile();
        if (!file.exists()) {
            savedTeams = new ArrayList<>();
            return;
        }
        
        try (FileReader reader = new FileReader(file)) {
            Type listType = new TypeToken<List<SavedTeam>>(){}.getType();
            List<SavedTeam> readTeams = GSON.fromJson(reader, listType);
            // Gson returns null for an empty file; that case and entries without pokemonJson are
            // turned into empty lists so later code needn't check for null.
            savedTeams = readTeams != null ? readTeams : new ArrayList<>();
            for (SavedTeam team : savedTeams) {
                if (team.pokemonJson == null) {
                    team.pokemonJson = new ArrayList<>();
                }
            }
        } catch (Exception e) {
            System.err.println("[SecretBaseTrainer] Failed to load saved teams: " + e.getMessage());
            savedTeams = new ArrayList<>();
            // The unreadable file is not written over, so the teams in it are not lost.
            loadFailed = true;
        }
    }
    
    private static void saveToDisk() {
        if (loadFailed) {
            return;
        }
        File file = getSaveFile();
        // Creates the config folder on first save; a write failure is only printed, and the
        // in-memory change stays in place until the next successful save.
        file.getParentFile().mkdirs();
        
        // FileWriter truncates the file, so each save writes out the whole list.
        try (FileWriter writer = new FileWriter(file)) {
            GSON.toJson(savedTeams, writer);
        } catch (Exception e) {
            System.err.println("[SecretBaseTrainer] Failed to save teams: " + e.getMessage());
        }
    }
}
