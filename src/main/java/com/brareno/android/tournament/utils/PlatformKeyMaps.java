/*
 * Builds lookup tables from the platform's bracket and round keys to text from the app's string
 * resources. Each call creates a new HashMap in the given Context's current language. Callers that
 * keep a map will not see later locale changes.
 */
package com.brareno.android.tournament.utils;

import android.content.Context;

import com.brareno.android.tournament.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the keys the platform sends (bracket labels, bracket round titles) to display strings.
 */
public class PlatformKeyMaps {

	/**
	 * Bracket label (Bracket.getLabel(), or "upper_bracket" for a main bracket beside an
	 * elimination bracket) to its display name.
	 */
	public static Map<String, String> getBracketLabels(Context context) {
		// A key not listed here, such as an unknown label, gives null from get, so callers need a
		// fallback.
		Map<String, String> labels = new HashMap<String, String>();
		labels.put("main", context.getString(R.string.bracket_label_main));
		labels.put("elimination", context.getString(R.string.bracket_label_elimination));
		labels.put("upper_bracket", context.getString(R.string.bracket_label_upper_bracket));
		labels.put("lower_bracket", context.getString(R.string.bracket_label_lower_bracket));
		labels.put("consolation", context.getString(R.string.bracket_label_consolation));
		return labels;
	}

	/**
	 * Bracket round title (BracketRound.title) to its display name.
	 */
	public static Map<String, String> getBracketRoundLabels(Context context) {
		Map<String, String> labels = new HashMap<String, String>();
		// Only these six titles are mapped; "round_of_32", for example, gives null.
		labels.put("first_round", context.getString(R.string.bracket_round_first_round));
		labels.put("second_round", context.getString(R.string.bracket_round_second_round));
		labels.put("round_of_16", context.getString(R.string.bracket_round_round_of_16));
		labels.put("quarterfinals", context.getString(R.string.bracket_round_quarterfinals));
		labels.put("semifinals", context.getString(R.string.bracket_round_semifinals));
		labels.put("finals", context.getString(R.string.bracket_round_finals));
		return labels;
	}
}
