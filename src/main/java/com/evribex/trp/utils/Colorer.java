/*
 * Maps a loss percentage to a colour, from green at exactly 0 through ambers to red above 30.
 */
package com.evribex.trp.utils;

import android.graphics.Color;

public class Colorer {

	public static int getLossColor(double loss) {
		// Negative or NaN input fails every test and falls through to red; for example, 35 also
		// gives rgb(165, 0, 0).
		if (loss == 0)
			return Color.rgb(0, 127, 0);
		else if (loss > 0 && loss <= 10)
			return Color.rgb(150, 120, 0);
		else if (loss > 10 && loss <= 20)
			return Color.rgb(168, 92, 0);
		else if (loss > 20 && loss <= 30)
			return Color.rgb(168, 50, 0);
		else
			return Color.rgb(165, 0, 0);
	}
}
