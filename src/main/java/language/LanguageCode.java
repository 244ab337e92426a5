package language;

/** Languages the app treats by code. */
public final class LanguageCode {

	/** The right-to-left languages the equalizer screen lays out from the right. */
	public enum Language {
		Arabic("ar"),
		Urdu("ur");

		private final String code;

		Language(final String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}
	}

	private LanguageCode() {
	}
}
