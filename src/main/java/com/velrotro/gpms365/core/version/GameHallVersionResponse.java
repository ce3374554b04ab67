package com.velrotro.gpms365.core.version;

/**
 * The answer of the game-hall version check, parsed by Gson. The app reads none of its fields.
 */
public class GameHallVersionResponse {
}
