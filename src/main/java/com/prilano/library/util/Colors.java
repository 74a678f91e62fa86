package com.prilano.library.util;

import android.graphics.Color;

/**
* <p>Common colors used throughout development.</p>
*
*/
@SuppressWarnings("javadoc")
public enum Colors {
 //primary
 INFO_BLUE( 47,112,225), SUCCESS( 83,215,106), WARNING(221,170,59), DANGER(229,0,15),

 //White
 ANTIQUE_WHITE(250,235,215), OLD_LACE(253,245,230), IVORY(255,255,240), SEA_SHELL(255,245,238),
 GHOST_WHITE(248,248,255), SNOW(255,250,250), LINEN(250,240,230), BLACK_25_PERCENT(64,64,64),
 BLACK_50_PERCENT(128,128,128), BLACK_75_PERCENT(192,192,192),

 //Gray
 WARM_GRAY(133,117,112), COOL_GRAY(118,122,133), CHARCOAL(34,34,34),

 //Blue
 TEAL(28,160,170), STEEL_BLUE(103,153,170), ROBIN_EGG(141,218,247), PASTEL_BLUE(99,161,247),
 TURQUOISE(112,219,219), SKY_BLUE(0, 178, 238), INDIGO(13, 79, 139), DENIM(67,114,170),
 BLUEBERRY(89,113,173), CORN_FLOWER(100,149,237), BABY_BLUE(190,220,230),
 MIDNIGHT_BLUE(13,26,35), FADE_DBLUE(23,137,155), ICEBERG(200,213,219), WAVE(102,169,251),

 //Green
 EMERALD(1,152,117), GRASS(99, 214,74), PASTEL_GREEN(126,242,124), SEA_FOAM(77,226,140),
 PALE_GREEN(176,226,172), CACTUS_GREEN(99,111,87), CHARTREUSE(69,139,0),
 HOLLY_GREEN( 32,87,14), OLIVE(91,114,34), OLIVE_DRAB(107, 142, 35),
 MONEY_GREEN(134,198,124), HONEY_DEW(216,255,231), LIME(56,237,56),
 CARD_TABLE(87,121,107),

 //Red
 SALMON(233,87,95), BRICKRED(151,27,16), EASTER_PINK(241,167,162),
 GRAPEFRUIT(228,31,54), PINK(255,95,154), INDIAN_RED(205, 92, 92),
 STRAWBERRY(190,38,37), CORAL(240,128,128), MAROON(80,4,28),
 WATER_MELON(242,71,63), TOMATO(255,99,71), PINK_LIPSTICK(255,105,180),
 PALE_ROSE(255,228,225), CRIMSON( 187, 18, 36),

 //Purple
 EGGPLANT(105,5,98), PASTEL_PURPLE(207,100,235), PALE_PURPLE(229,180, 235),
 COOL_PURPLE(140,93,228), VIOLET(191,95,255), PLUM(139, 102, 139), LAVENDER(204,153,204),
 RASPBERRY(135,38,87), FUSCHIA(255,20,147), GRAPE(54,11,88), PERIWINKLE(135,159,237),
 ORCHID(218,112,214),

 //Yellow
 GOLDEN_ROD(215,170,51), YELLOW_GREEN(192,242,39), BANANA(229,227,58),
 MUSTARD(205, 171, 45), BUTTER_MILK(254, 241, 181), GOLD(139,117,18),
 CREAM(240, 226, 187), LIGHT_CREAM(240, 238, 215), WHEAT(240,238,215),
 BEIGE(245,245,220),

 //Orange
 PEACH(242,187,97), BURNT_ORANGE(184,102,37), PASTEL_ORANGE(248, 197, 143),
 CANTALOUPE(250,154,79), CARROT(237,145,33), MANDARIN(247,145,55), CHILI_POWDER(199,63,23),

 //Brown
 BURNT_SIENNA(138,54,15), CHOCOLATE(94, 38, 5), COFFEE(141,60,15),
 CINNAMON(123,63,9), ALMOND(196,142,72), EGG_SHELL(252,230,201),
 SAND(222,182,151), MUD(70,45,29), SIENNA(160, 82, 45),
 DUST(236,214,197);

	/** Red color value.*/
	public final int red;

	/** Green color value.*/
	public final int green;

	/** Blue color value.*/
	public final int blue;

	/** RGB color value.*/
	public final int rgb;

	public final int[]  analogousColors;

	public final int[] monochromaticColors;

	public final int[] triadColors;

	public final int[] complementaryColors;

	public final int complementaryColor;

	public final int contrastingBlackOrWhite;

	/**
	 * <p>Constructs a Colors enum.</p>
	 *
	 * @param r The red value.
	 * @param g The green value.
	 * @param b The blue value.
	 */
	private Colors(int r, int g, int b) {
		// Every derived palette is computed once per constant while the enum class initializes.
		// The static helpers below must not read static fields of this enum, because those are
		// still unset while the constants are being built.
		red = r;
		green = g;
		blue = b;
		// Color.rgb sets alpha to 0xFF, so this color and every color derived from it is opaque.
		rgb = Color.rgb(r, g, b);

		analogousColors = Colors.getAnalogousColors(rgb);
		monochromaticColors = Colors.getMonochromaticColors(rgb);
		triadColors = Colors.getTriadColors(rgb);
		complementaryColors = Colors.getComplementaryColors(rgb);
		complementaryColor = Colors.getCmplementaryColor(rgb);
		contrastingBlackOrWhite = Colors.getContrastingBlackOrWhiteColor(rgb);
	}

	/**
	 * @param color	The base color.
	 *
	 * @return	A color on the same plane.
	 */
	public static int[] getAnalogousColors(int color) {
 		// Returns four colors in the order hue +15, +30, -15, -30 degrees. The nearer pair lowers
 		// saturation and value by 0.05. The farther pair lowers saturation by 0.05 and value by
 		// 0.10.
 		float[] hsvA = new float[3];
 		Color.colorToHSV(color, hsvA);
 		float[] hsvB = new float[]{addDegrees(hsvA[0], 15),(float)(hsvA[1]-0.05),(float)(hsvA[2]-0.05)};
 		float[] hsvC = new float[]{addDegrees(hsvA[0], 30),(float)(hsvA[1]-0.05),(float)(hsvA[2]-0.10)};
 		float[] hsvD = new float[]{addDegrees(hsvA[0], -15),(float)(hsvA[1]-0.05),(float)(hsvA[2]-0.05)};
 		float[] hsvE = new float[]{addDegrees(hsvA[0], -30),(float)(hsvA[1]-0.05),(float)(hsvA[2]-0.10)};

 		return new int[]{
 				Color.HSVToColor(hsvB),
 				Color.HSVToColor(hsvC),
 				Color.HSVToColor(hsvD),
 				Color.HSVToColor(hsvE)
 		};
 	}

	/**
	 * @param color	The base color.
	 *
	 * @return	The same color family a various brightness levels.
	 */
	public static int[] getMonochromaticColors(int color) {
  		// Hue is kept in all four. Example with saturation 0.8 and value 0.9: value 0.45;
  		// saturation 0.4 and value 0.3; saturation about 0.27 and value 0.6; value 0.72.
  		float[] hsvA = new float[3];
  		Color.colorToHSV(color, hsvA);
  		float[] hsvB = new float[]{hsvA[0], hsvA[1], hsvA[2]/2};
  		float[] hsvC = new float[]{hsvA[0], hsvA[1]/2, hsvA[2]/3};
  		float[] hsvD = new float[]{hsvA[0], hsvA[1]/3, hsvA[2]*2/3};
  		float[] hsvE = new float[]{hsvA[0], hsvA[1], hsvA[2]*4/5};

  		return new int[]{
  				Color.HSVToColor(hsvB),
  				Color.HSVToColor(hsvC),
  				Color.HSVToColor(hsvD),
  				Color.HSVToColor(hsvE)
  		};
  	}

	/**
	 *	@param color	The base color.
	 *
	 *	@return		A set of 4 triad colors.
	 */
	public static int[] getTriadColors(int color) {
		// Two colors at hue +120 and two at +240. The second of each pair raises saturation by a
		// sixth and lowers value by 0.05.
		float[] hsvA = new float[3];
		Color.colorToHSV(color, hsvA);
		float[] hsvB = new float[]{addDegrees(hsvA[0], 120), hsvA[1], hsvA[2]};
		float[] hsvC = new float[]{addDegrees(hsvA[0], 120), hsvA[1]*7/6, (float)(hsvA[2]-0.05)};
		float[] hsvD = new float[]{addDegrees(hsvA[0], 240), hsvA[1], hsvA[2]};
		float[] hsvE = new float[]{addDegrees(hsvA[0], 240), hsvA[1]*7/6, (float)(hsvA[2]-0.05)};

		return new int[]{
				Color.HSVToColor(hsvB),
				Color.HSVToColor(hsvC),
				Color.HSVToColor(hsvD),
				Color.HSVToColor(hsvE)
		};
	}

	/**
	 * @param color	The base color.
	 *
	 * @return	Get a set of 4 complementary colors.
	 */
	public static int[] getComplementaryColors(int color) {
		// The first two keep the base hue, one with saturation scaled by 5/7 and one with value
		// scaled by 4/5. The last two use the opposite hue, the second again with saturation
		// scaled by 5/7.
		float[] hsvA = new float[3];
		Color.colorToHSV(color, hsvA);
		float[] hsvB = new float[]{hsvA[0], hsvA[1]*5/7, hsvA[2]};
		float[] hsvC = new float[]{hsvA[0], hsvA[1], hsvA[2]*4/5};
		float[] hsvD = new float[]{addDegrees(hsvA[0], 180), hsvA[1], hsvA[2]};
		float[] hsvE = new float[]{addDegrees(hsvA[0], 180), hsvA[1]*5/7, hsvA[2]};

		return new int[]{
				Color.HSVToColor(hsvB),
				Color.HSVToColor(hsvC),
				Color.HSVToColor(hsvD),
				Color.HSVToColor(hsvE)
		};
	}

	/**
	 * @param color The base color.
	 *
	 * @return	The color used as foreground text color.
	 */
	public static int getContrastingBlackOrWhiteColor(int color) {
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		// Green is weighted most and blue least. The result is always Color.BLACK or Color.WHITE.
		return 1 - (r * 0.299 + g * 0.587 + b * 0.114) / 255 < 0.5 ? Color.BLACK : Color.WHITE;
	}

	/**
	 * @param color	The base color.
	 *
	 * @return		The single complementary color.
	 */
	public static int getCmplementaryColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Argument order does not matter, since addDegrees only sums them.
		float[] hsvA = new float[]{addDegrees(180, hsv[0]), hsv[1], hsv[2]};

		return Color.HSVToColor(hsvA);
	}

	/**
	 * @param b	The first value.
	 * @param a	The second value.
	 *
	 * @return	Add two values taking into account the overflow.
	 */
	public static float addDegrees(float b, float a) {
		float c = a + b;

		// Example: hue 350 plus 15 gives 365, returned as 5. A sum of exactly 360 is returned
		// unchanged. Only one wrap is applied, which covers a hue below 360 plus an offset of up
		// to 360.
		if(c > 360) {
			return c - 360;
		}

		if(c < 0) {
			return c + 360;
		}

		return c;
	}
}// END CLASS
