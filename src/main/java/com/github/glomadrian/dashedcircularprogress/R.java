package com.github.glomadrian.dashedcircularprogress;

public final class R {

	public static final class attr {

		public static final int animDuration = 0x7f0100f6;

		public static final int base_color = 0x7f0100f1;

		public static final int external_color = 0x7f0100f0;

		public static final int max = 0x7f0100f3;

		public static final int min = 0x7f0100f4;

		public static final int progress_color = 0x7f0100f2;

		public static final int progress_icon = 0x7f0100f5;

		public static final int progress_stroke_width = 0x7f0100f7;

		public static final int show_external = 0x7f0100f8;
	}

	public static final class drawable {

		public static final int android = 0x7f02005b;
	}

	public static final class string {

		public static final int app_name = 0x7f090035;
	}

	public static final class style {

		public static final int SenzeTheme = 0x7f0b008b;

		public static final int SellalioTheme = 0x7f0b008c;
	}

	public static final class styleable {

		public static final int[] DashedCircularProgress = {
			0x7f0100f0, 0x7f0100f1, 0x7f0100f2, 0x7f0100f3,
			0x7f0100f4, 0x7f0100f5, 0x7f0100f6, 0x7f0100f7,
			0x7f0100f8
		};

		public static final int DashedCircularProgress_animDuration = 6;

		public static final int DashedCircularProgress_base_color = 1;

		public static final int DashedCircularProgress_external_color = 0;

		public static final int DashedCircularProgress_max = 3;

		public static final int DashedCircularProgress_min = 4;

		public static final int DashedCircularProgress_progress_color = 2;

		public static final int DashedCircularProgress_progress_icon = 5;

		public static final int DashedCircularProgress_progress_stroke_width = 7;

		public static final int DashedCircularProgress_show_external = 8;
	}
}
