/*
 * Outcome codes: success or one of several failure reasons.
 */
package com.app.crystal;

public enum ScoreResult {
	OK, NETWORK_DOWN, CONNECT_TIMEOUT, NO_DATA_FOUND, PLAYER_NOT_FOUND,
    BLOCK_BY_THRESHOLD
}
