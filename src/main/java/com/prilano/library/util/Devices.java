package com.prilano.library.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Debug;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * <p>
 * Implements convenience routines for querying the device for
 * screen density, and scaled pixel density information necessary
 * for appropriately displaying items on the user's screen.
 * </p>
 * <p>
 * Helper routines for detecting the type of device, i.e. is it a
 * phone or tablet. Also provides convenience routines for detecting
 * the phone type, orientation, memory and capabilities.
 * </p>
 */
@SuppressWarnings({"javadoc"})
public final class Devices {
	/** Screen is portrait and of phone size. */
	public static final int PHONE_PORTRAIT = 0;

	/** Screen is landscape and of phone size. */
	public static final int PHONE_LANDSCAPE = 1;

	/**  Screen is portrait and of tablet size. */
	public static final int TABLET_PORTRAIT = 2;

	/** The screen is landscape and of tablet size. */
	public static final int TABLET_LANDSCAPE = 3;

	/**
	 * <p>Converts density pixels to screen pixels.</p>
	 *
	 * @param dips	The dips to be converted to pixels
	 *
	 * @return	A value to represent pixels equivalent to dips on this device,
	 *			or 0 if cannot determine it.
	 */
	public static int convertDipsToPixels(Context context, int dips) {
		// A null context or missing resources yields 0 rather than an exception.
		if(context == null) {
			return 0;
		}

		DisplayMetrics displayMetrics = null;

		if(context.getResources() != null) {
			displayMetrics = context.getResources().getDisplayMetrics();
		}

		if(displayMetrics == null){
			return 0;
		}

		// Adding 0.5 before the truncating cast rounds to the nearest pixel for positive input.
		// For example, 3 dips at density 1.5 is 4.5, plus 0.5, giving 5.
		return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * <p>Converts pixels to dips, the device-independent unit.</p>
	 *
	 * @param context
	 * @param	pixels	The value in pixels to convert to dpi.
	 *
	 * @return	A value in dpi.
	 */
	public static int convertPixelsToDips(Context context, int pixels) {
		// Zero and negative pixel counts both return 0.
		if((context == null) || (pixels < 1)) {
			return 0;
		}

		DisplayMetrics displayMetrics = null;

		if(context.getResources() != null) {
			displayMetrics = context.getResources().getDisplayMetrics();
		}

		if(displayMetrics == null){
			return 0;
		}

		// Same rounding: 5 pixels at density 2.0 is 2.5, which becomes 3 dips.
		return (int)(pixels / displayMetrics.density + 0.5f);
	}

	/**
	 * <p>Converts pixels to scaled pixels.</p>
	 *
	 * <p>Use this method for font sizes.</p>
	 *
	 * @param	pixels	The number of pixels that will be converted.
	 *
	 * @return	The scaled pixel unit corresponding to the specified number
	 *			of pixels.
	 */
	public static float convertPixelsToScaledPixels(Context context, float pixels) {
		if((context == null) || (pixels < 0)) {
			return 0;
		}

		DisplayMetrics displayMetrics = null;

		if(context.getResources() != null) {
			displayMetrics = context.getResources().getDisplayMetrics();
		}

		if(displayMetrics == null){
			return 0;
		}

		// scaledDensity is density times the user's font scale, so the result follows the system
		// font size setting. It is not rounded.
		return pixels / displayMetrics.scaledDensity;
	}

	/**
	 * <p>Converts scaled pixels to pixels.</p>
	 *
	 * <p>Use this method for font sizes.</p>
	 *
	 * @param	sp	Unit to convert.
	 *
	 * @return	Number of pixels.
	 */
	public static float convertScaledPixelsToPixels(Context context, float sp) {
		if((context == null) || (sp < 0)) {
			return 0;
		}

		DisplayMetrics displayMetrics = null;

		if(context.getResources() != null) {
			displayMetrics = context.getResources().getDisplayMetrics();
		}

		if(displayMetrics == null){
			return 0;
		}

		return sp * displayMetrics.scaledDensity;
	}

	/**
	 * <p>Logs the current Heap size.</p>
	 */
	public static void logHeap(
		Context context
		,Object... args) {

		if(context == null) {
			return;
		}

		// 1048576 bytes is one megabyte (2^20).
		Double allocated = (double) Debug.getNativeHeapAllocatedSize() / 1048576d;
		Double available = (double) Debug.getNativeHeapSize() / 1048576d;
		Double free = (double) Debug.getNativeHeapFreeSize() / 1048576d;

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		// The first vararg, if any, only supplies its class name as a label. Max memory is divided
		// as a long before conversion, so it is always a whole number of megabytes.
		Util.warn("HEAP: (" +
				((args == null || args.length < 1) ? "" : args[0].getClass().getSimpleName()) + ")" +
				" \n\tAllocated " + df.format(allocated) + "MB" +
				" of " + df.format(available) + "MB" + " (" + df.format(free) + "MB free)." +
				"\n\tMax memory: " + df.format((double) (Runtime.getRuntime().maxMemory() / 1048576L))+"MB." +
				"\n\tMemory Class: "+ ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass());
	}

	/**
	 * <p>Determines if the device has telephony support,
	 * that is if the device is a phone or phone-less tablet.</p>
	 *
	 * @param context	The context.
	 *
	 * @return	True if this is a phone or tablet, false otherwise.
	 */
	public static boolean hasTelephonySupport(Context context) {
		if(context == null) {
			return false;
		}

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		return ((tm != null) && (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}

	/**
	 * <p>Determines if the device is a phone, that is if it is a device with small to large sized
	 * screen and has telephony support.</p>
	 *
	 * @param context	The context.
	 *
	 * @return	Return true if this is a device with small to large screen size has
	 *			telephony support, or if no context is given.
	 */
	public static boolean isPhone(Context context) {
		// With no context the device is reported as a phone. With a context, a phone must have
		// telephony and a small, normal or large screen, so extra-large and undefined sizes count
		// as tablets.
		boolean result = true;
		if(context != null) {
			final int screenSizeType = getScreenSizeType(context);
			result = (hasTelephonySupport(context) && (screenSizeType == Configuration.SCREENLAYOUT_SIZE_SMALL
					|| screenSizeType == Configuration.SCREENLAYOUT_SIZE_NORMAL
					|| screenSizeType == Configuration.SCREENLAYOUT_SIZE_LARGE));
		}

		return result;
	}

	/**
	 * <p>Determines if the device orientation is portrait.</p>
	 *
	 * @param context	The context.
	 *
	 * @return	True if the device orientation is portrait. False, otherwise.
	 */
	public static boolean isPortrait(Context context) {
		boolean result = true;

		if(context != null) {
			final ScreenInfo si = ScreenInfo.create(context);

			if(si != null) {
				// A square screen counts as landscape, since the comparison is strict. Without a
				// context or screen info the result is portrait.
				result = (si.widthDips < si.heightDips);
			}
		}

		return result;
	}

	/**
	 * <p>Determines if the device is rooted.</p>
	 *
	 * @return	True if any of the <code>isRootedBy</code> methods return true, otherwise false.
	 */
	public static boolean isRooted() {
		return isRootedByTestKeys() || isRootedBySuperuserApk() || isRootedBySuBinary();
	}

	/**
	 * <p>The device is rooted if it has test-keys.</p>
	 *
	 * @return	True if the device has test-keys installed.
	 */
	private static boolean isRootedByTestKeys() {
        String tags = android.os.Build.TAGS;

        return (tags != null) && tags.contains("test-keys");
    }

	/**
	 * <p>The device is rooted if it has the superuser app installed.</p>
	 *
	 * @return	True if the device has superuser app installed.
	 */
	private static boolean isRootedBySuperuserApk() {
		try {
			final File file = new File("/system/app/Superuser.apk");
		 	return file.exists();
		}
		catch (Exception ex) {
		 	return false;
		}
	}

	/**
	 * <p>The device is rooted if the su binary can be located with <code>which</code>.</p>
	 *
	 * @return	True if the device is rooted.
	 */
	private static boolean isRootedBySuBinary() {
		Process process = null;
		try {
			// Any output from which counts as finding su. An exception or empty output means not
			// rooted.
			String[] command = new String[]{"/system/xbin/which", "su"};
			process = Runtime.getRuntime().exec(command);
			ArrayList lines = new ArrayList();
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));

			try {
				String line;
				while((line = in.readLine()) != null) {
					lines.add(line);
				}
			} catch (Exception ignored) {
				;
			}

			return !lines.isEmpty();
		} catch (Exception ex) {
			return false;
		} finally {
			// Ends the process and closes its streams.
			if (process != null) {
				process.destroy();
			}
		}
	}

	/**
	 * <p>Retrieves the screen layout size and adds with device orientation.</p>
	 *
	 * @param context
	 *
	 * @return	One of the phone or tablet portrait or landscape constants.
	 *
	 */
	public static int getDeviceTypeAndOrientation(Context context) {
		// A null context gives PHONE_PORTRAIT.
		int result = PHONE_PORTRAIT;
		if (context != null){
			final boolean isPhone = isPhone(context);
			final boolean isPortrait = isPortrait(context);

			if (isPhone) {
				result = isPortrait ? PHONE_PORTRAIT : PHONE_LANDSCAPE;
			} else {
				result = isPortrait ? TABLET_PORTRAIT : TABLET_LANDSCAPE;
			}
		}

		return result;
	}

	/**
	 * <p>Retrieves the screen size type indicated by the screen layout from the {@link Resources}.</p>
	 *
	 * <p>The value is one of the following five values:
	 *
	 * <ul>
	 * <li><code>Configuration.SCREENLAYOUT_SIZE_XLARGE</code>
	 * <li><code>Configuration.SCREENLAYOUT_SIZE_LARGE</code>
	 * <li><code>Configuration.SCREENLAYOUT_SIZE_NORMAL</code>
	 * <li><code>Configuration.SCREENLAYOUT_SIZE_SMALL</code>
	 * <li><code>Configuration.SCREENLAYOUT_SIZE_UNDEFINED</code>
	 * </ul>
	 *
	 * @param context
	 *
	 * @return	The screen size type, or -1 if there are no resources.
	 */
	public static int getScreenSizeType(Context context) {
		Resources res = null;

		if(context != null){
			res = context.getResources();
		}

		// The mask strips the other screenLayout flags, leaving only the size bits.
		return ((res != null) ? res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK : -1);
	}

	/**
	 * <p>Obtains the name of the device.</p>
	 *
	 * @return	The manufacturer and model, or null if the manufacturer is unknown.
	 *
	 */
	public static String getDeviceName() {
		if(TextUtils.isEmpty(Build.MANUFACTURER)) {
			return null;
		}

		String manufacturer = Build.MANUFACTURER.toLowerCase();
		// Upper-cases only the first letter of the lower-cased manufacturer.
		manufacturer = manufacturer.replaceFirst(manufacturer.substring(0, 1), manufacturer.substring(0, 1).toUpperCase());

		// When the model already begins with the manufacturer string, that text is replaced by the
		// capitalized form instead of being prefixed again.
		return Build.MODEL.startsWith(Build.MANUFACTURER) ? Build.MODEL.replace(Build.MANUFACTURER, manufacturer) :
				manufacturer + " " + Build.MODEL;
	}

	/**
	 * <p>Get the amount of allocated memory on the heap.</p>
	 *
	 * @return	The amount of allocated memory on the heap in MB as, a <code>Double</code> value.
	 */
	public static Double getAllocatedMemory() {
		return Double.valueOf(Debug.getNativeHeapAllocatedSize()) / Double.valueOf(1048576d);
	}

	/**
	 * <p>Get the size of the native heap.</p>
	 *
	 * @return	Size of memory in MB as a <code>Double</code> value.
	 */
	public static Double getAvailableMemory() {
	      return (double) Debug.getNativeHeapSize() / 1048576d;
	}

	/**
	 * <p>Get the CPU usage, sampled from <code>/proc/stat</code> over a short interval.</p>
	 *
	 * @return	The CPU usage as a fraction, or 0 if it cannot be read.
	 */
	public static float getCpuUsage() {
		float usage = 0.0f;

		try {
			RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
			String line = reader.readLine();
			// The first line starts with "cpu" followed by two spaces, so split yields an empty
			// token at index 1. Index 5 is then idle time, and indexes 2, 3, 4, 6, 7 and 8 are
			// user, nice, system, iowait, irq and softirq.
			String toks[] = line.split(" ");
			long idle1 = Long.parseLong(toks[5]);
			long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) +
					Long.parseLong(toks[4]) + Long.parseLong(toks[6]) +
					Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

			try {
				// Both samples come from the same file, reread after seek(0), about 360 ms apart.
				Thread.sleep(360L);
			} catch (Exception ignored) {
				;
			}

			reader.seek(0L);
			line = reader.readLine();
			reader.close();
			toks = line.split(" ");
			long idle2 = Long.parseLong(toks[5]);
			long cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) +
					Long.parseLong(toks[4]) + Long.parseLong(toks[6]) +
					Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
			// Busy time over total time between the two samples. Example: busy grows by 90 ticks
			// and idle by 270, giving 90 / 360 = 0.25. If neither changes, float division of 0 by
			// 0 gives NaN.
			usage = (float) (cpu2 - cpu1) / (float) (cpu2 + idle2 - (cpu1 + idle1));
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return usage;
	}

	/**
	 * <p>Concatenates all the parameters into a single string.</p>
	 *
	 * <p>Each object is separated with a "," and space char.</p>
	 *
	 * @param args	A list of objects.
	 *
	 * @return	A string representation of an array of objects.
	 */
	private static String concatParams(Object... args) {
		// Joins with ", " and cuts the trailing separator, so (1, "a") gives "1, a". Null elements
		// print as "null", and no arguments give "".
		String result = "";

		if ((args != null) && (args.length > 0)) {
			String params = "";
			int size = args.length;

			for (int i = 0; i < size; i++) {
				params += args[i] + ", ";
			}

			result = params.substring(0, params.length() - 2);
		}

		return result;

	}

}// END CLASS
