package tv.miroro.widget.togglebutton;

public final class R {
	private R() {
		// preventing initialization
	}

	/**
	 * Constant fields for the style attributes.
	 */
	public static final class styleable {
		private styleable() {
			// preventing initialization
		}

		// Attribute keys for ToggleButton.
		public static final int ToggleButton_animate = 0;
		public static final int ToggleButton_offBorderColor = 1;
		public static final int ToggleButton_offColor = 2;
		public static final int ToggleButton_onColor = 3;
		public static final int ToggleButton_spotColor = 4;
		public static final int ToggleButton_toggleBorderWidth = 5;

		/** Attribute resource ids of ToggleButton, in the order of the keys above. */
		public static final int[] ToggleButton = { 0x7f04002c, 0x7f040211,
				0x7f040212, 0x7f040213, 0x7f0402ac, 0x7f040327 };
	}

	/**
	 * Constant fields for the string resources.
	 */
	public static final class string {
		private string() {
			// preventing initialization
		}

		public static final int app_name = 0x7f0f0058;
	}

	/**
	 * Constant fields for the attribute resources.
	 */
	public static final class attr {
		private attr() {
			// preventing initialization
		}

		public static final int animate = 0x7f04002c;

		public static final int offBorderColor = 0x7f040211;

		public static final int offColor = 0x7f040212;

		public static final int onColor = 0x7f040213;

		public static final int spotColor = 0x7f0402ac;

		public static final int toggleBorderWidth = 0x7f040327;
	}
}
