package com.velrotro.gpms365.core.version;

/**
 * The answer of the app version check.
 */
public class CheckAppVersionResponse extends GameHallVersionResponse {
}
