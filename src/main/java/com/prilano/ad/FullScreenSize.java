package com.prilano.ad;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Enum providing dimensions of ads for the full-screen mode.
 *
 */
public enum FullScreenSize {
	
	/**
	 * Declaration order is the search order in both get methods. The first constant that fits
	 * wins, so "biggest" means widest first, not largest area: 960x510 is tried before 800x1190.
	 */
	SIZE_1280x710(FullScreenSize.WIDTH_1280,
			FullScreenSize.HEIGHT_710, 2),
	
	SIZE_960x510(FullScreenSize.WIDTH_960,
			FullScreenSize.HEIGHT_510, 4),
			
	SIZE_800x1190(FullScreenSize.WIDTH_800,
			FullScreenSize.HEIGHT_1190, 0),
	SIZE_640x270(FullScreenSize.WIDTH_640,
			FullScreenSize.HEIGHT_270, 6),
	
	SIZE_600x870(FullScreenSize.WIDTH_600,
			FullScreenSize.HEIGHT_870, 1),
	
	SIZE_530x270(FullScreenSize.WIDTH_530,
			FullScreenSize.HEIGHT_270, 7),
	
	SIZE_360x550(FullScreenSize.WIDTH_360,
			FullScreenSize.HEIGHT_550, 3),
	
	SIZE_360x440(FullScreenSize.WIDTH_360,
			FullScreenSize.HEIGHT_440, 5),
	
	SIZE_320x440(FullScreenSize.WIDTH_320,
			FullScreenSize.HEIGHT_440, 5);
	
	public final int width;
	public final int height;
	/**
	 * Each value equals the position of another constant in this list. For example, 2 is
	 * SIZE_800x1190 and 0 is SIZE_1280x710. Inserting or reordering constants shifts those
	 * positions, and these values with them.
	 */
	public final int reverseOrientationIndex;
	
	private static final int WIDTH_1280 = 1280;
	private static final int WIDTH_960 = 960;
	private static final int WIDTH_800 = 800;
	private static final int WIDTH_640 = 640;
	private static final int WIDTH_600 = 600;
	private static final int WIDTH_530 = 530;
	private static final int WIDTH_360 = 360;
	private static final int WIDTH_320 = 320;
	private static final int HEIGHT_710 = 710;
	private static final int HEIGHT_510 = 510;
	private static final int HEIGHT_1190 = 1190;
	private static final int HEIGHT_270 = 270;
	private static final int HEIGHT_870 = 870;
	private static final int HEIGHT_550 = 550;
	private static final int HEIGHT_440 = 440;
	
	/**
	 * Enumerate over all dimensions and return the biggest one that fits into screen's width and height
	 *  
	 * @param context A context object specifying the application in which the banner will appear
	 * @return Biggest size suitable for the device. Null if not any.
	 */
	public static FullScreenSize get(Context context) {
		int[] screen = getScreenSize(context);
		FullScreenSize fullScreenSize = null;
		// getScreenSize returns null when there is no context or no resources, and then this
		// method returns null.
		if (screen != null && screen.length == 2) {
			int width = screen[0];
			int height = screen[1];
			
			for (FullScreenSize size : values()) {
				if (size.width <= width && size.height <= height) {
					fullScreenSize = size;
					break;
				}
			}
		}
		return fullScreenSize;
	}
	
	/**
	 * Enumerate over all dimensions and return the biggest one that fits into provided width and height
	 *  
	 * @param width Width to check against
	 * @param height Height to check against
	 * @return Biggest size suitable to provided width and height. Null if not any.
	 */
	public static FullScreenSize get(int width, int height) {
		// This is the same first-fit search as get(Context). It returns null when no constant
		// fits, e.g. for 300x400.
		FullScreenSize fullScreenSize = null;
		for (FullScreenSize size : values()) {
			if (size.width <= width && size.height <= height) {
				fullScreenSize = size;
				break;
			}
		}
		return fullScreenSize;
	}
	
    
    /**
     * Return the screen size in dp, with the status bar height removed from the height.
     * @param context
     * @return A two-element array { width, height }, or null if context or its resources are null.
     */
    private static int[] getScreenSize(final Context context) {
    	
    	if (context == null) {
    		return null;
    	}
    	
        int[] screenSize = null;
        final Resources resources = context.getResources();
        if (resources != null) {
            float density = resources.getDisplayMetrics().density;
            // Pixels are converted to dp and rounded to the nearest value: 1080 px at density
            // 2.625 is 411.4, giving 411.
            int width = (int) (resources.getDisplayMetrics().widthPixels / density + 0.5f);
            int height = (int) (resources.getDisplayMetrics().heightPixels / density + 0.5f);
            final TypedValue actionSize = new TypedValue();
            final Resources.Theme theme = context.getTheme();
            if (theme != null) {
            	final int id = resources.getIdentifier("actionBarSize", "attr", context.getPackageName());
            	// getIdentifier returns 0 when the name is not found, so only an attribute that
            	// was found is resolved.
            	if (id > 0) {
            		theme.resolveAttribute(id, actionSize, true);
            	}
            }
            int statusBarHeight = 0;
            // The status bar height is looked up in the platform's own resources. If it is absent,
            // it stays 0 and the full height is used.
            final int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
            	statusBarHeight = resources.getDimensionPixelSize(resourceId);
            }
            // When converting from pixels to dp we need a float conversion, then round to the nearest (int).
            // NOTE!  this may produce a dp height/width that is slightly larger (1 dp) than the device's screen.
            height -= (int) (statusBarHeight / density + 0.5f);
            screenSize = new int[] { width, height };
        }
        return screenSize;
    }
	
	private FullScreenSize(int width, int height, int reverseOrientationIndex) {
		
		this.width = width;
		this.height = height;
		this.reverseOrientationIndex = reverseOrientationIndex;
	}
}
