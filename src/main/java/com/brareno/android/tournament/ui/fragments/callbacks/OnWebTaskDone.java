/*
 * Declares how a fragment hands its web task's single serializable result to its activity.
 */
package com.brareno.android.tournament.ui.fragments.callbacks;

import java.io.Serializable;

/**
 * Implemented by the activity that waits for a fragment's web task result.
 */
public interface OnWebTaskDone {
	void onWebTaskDone(Serializable object);
}
