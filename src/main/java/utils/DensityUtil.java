/*
 * Converts dp to pixels by display density: 10 dp at density 1.5 gives 15.
 */
package utils;

import android.content.Context;

public final class DensityUtil {

	private DensityUtil() {
	}

	public static float dpToPx(final Context context, final float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
