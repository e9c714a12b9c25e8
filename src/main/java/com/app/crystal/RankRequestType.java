/*
 * Kinds of ranking request: the top-ten list, the player's own position, or a score submission.
 */
package com.app.crystal;

public enum RankRequestType {
	TOP10,
	FIND_ME,
	SUBMIT
}
