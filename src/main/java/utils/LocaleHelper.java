package utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

public final class LocaleHelper {

	private LocaleHelper() {
	}

	/**
	 * A context whose resources use the given language; the context itself when the language is
	 * empty (the device's language).
	 */
	public static Context wrap(final Context context, final String language) {
		if (TextUtils.isEmpty(language)) {
			return context;
		}
		final Locale locale = new Locale(language);
		final Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(locale);
		configuration.setLayoutDirection(locale);
		return context.createConfigurationContext(configuration);
	}
}
