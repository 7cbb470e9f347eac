package com.IGAWorks.AdPOPcorn.Style;

/**
 * Look of the offer wall's and the event page's top bars, set by the app before it opens them.
 * 0 (or "" for the title) means the SDK's own look.
 */
public class AdPOPcornStyler {
	public static class offerwall {
		public static int BackgroundColor = 0;
		public static int BackgroundImage = 0;
		public static String Title = "";
		public static int TitleColor = 0;
		public static int RefleshButtonImage = 0;
		public static int CloseButtonImage = 0;
	}

	public static class eventView {
		public static int BackgroundColor = 0;
		public static int BackgroundImage = 0;
		public static int LogoImage = 0;
		public static int ListButtonImage = 0;
		public static int CloseButtonImage = 0;
	}
}
