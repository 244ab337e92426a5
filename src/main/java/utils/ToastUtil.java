/*
 * Shows a string resource as a toast for a Toast length constant such as LENGTH_SHORT.
 */
package utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {

	private ToastUtil() {
	}

	public static void show(final Context context, final int messageRes, final int duration) {
		Toast.makeText(context, messageRes, duration).show();
	}
}
