/*
 * Caches remote images on disk and turns them into Drawables, with optional 80x80 thumbnails; it
 * also reads assets and JSON files and copies streams. downloadImage drives the image path: it
 * derives a cleaned file name, fetches the image through NetworkManager into FileManager's root if
 * absent, creates the thumbnail if asked, then opens the result with openImage. Instance methods
 * take their context, FileManager and Container from the Container singleton at construction,
 * while the static helpers need none of them.
 */
package com.prilano.radio.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.prilano.radio.android.Constants;
import com.prilano.radio.android.parsers.AbstractJsonParser;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtils {

	private FileManager fileManager;
	private Container container;
	private Context context;

	public FileUtils() {
		// These are taken from the singleton once, so the instance keeps the storage root chosen
		// at that moment.
		fileManager = new FileManager(Container.getInstance().getContext());
		context = Container.getInstance().getContext();
		container = Container.getInstance();
	}

    public static String readFileFromAssets(String fileName, Context context) {
        try {
            // The buffer is sized from available() and filled by a single read, then decoded with
            // the platform default charset; IOException is rethrown unchecked.
            InputStream inputStream = context.getAssets().open(fileName);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void safeClose(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ignored) {

        }
    }

    public static String getFileNameFromPath(String path) {
        // Example: '.../My Logo.png' becomes 'My_Logo.png', splits into 'My_Logo.' and 'png', and
        // the first part loses every non-letter, non-digit character, giving 'MyLogo.png'.
        String imageName = path.substring(path.lastIndexOf("/") + 1);
        imageName = imageName.replace(" ","_");
        int lastDotPos = imageName.lastIndexOf(".") + 1;
        String fileType = imageName.substring(lastDotPos);
        imageName = imageName.substring(0, lastDotPos);
        imageName = imageName.replaceAll("[^\\p{L}\\p{N}]", "");

        if(lastDotPos != -1) {
            return imageName + "." + fileType;
        }else {
            return imageName;
        }
    }

    public static boolean createDirectory(String directory) {
        boolean createdNewDir = false;
        File dir = new File(directory);

        // A missing directory is created or an exception is thrown, and an existing plain file at
        // the path is deleted and replaced by a directory. Returns true only when a directory was
        // made, and false when one already existed.
        if (!dir.exists()) {
            createdNewDir = dir.mkdirs();

            if (!createdNewDir) {
                throw new RuntimeException("Could not create dir: " + dir.getAbsolutePath());
            }
        }

        if (!dir.isDirectory()) {
            dir.delete();
            createdNewDir = dir.mkdirs();

            if (!createdNewDir) {
                throw new RuntimeException("Could not create dir: " + dir.getAbsolutePath());
            }
        }

        return createdNewDir;
    }

    public enum Thumbnail {
        THUMBNAIL, FULL_DRAWABLE
    }

    public Drawable downloadImage(String url, Thumbnail thumbnail, String savePath) {
    	String imageName = getFileNameFromPath(url);
    	try {
   		 // Existence is checked relative to the FileManager root; an existing non-empty file skips
   		 // the network fetch.
   		 if (!fileManager.isFileExist(savePath + File.separator + imageName)) {
   			 NetworkManager networkManager = new NetworkManager(context);
   			 InputStream inputStream = networkManager.openNetworkStream(url);
   			 fileManager.saveToFile(inputStream, savePath, imageName);
   		 }
   		 
   		 if(!fileManager.isFileExist(savePath + File.separator + Constants.IMAGES_THUMBNAILS_DIR +  imageName) && (thumbnail == Thumbnail.THUMBNAIL)) {
   		     // The absolute path matches the relative check because getImagesDir is that same root
   		     // plus '/'.
   		     createThumbnail(container.getImagesDir() + File.separator +savePath, imageName, 80, 80);
   		 }

   		 Drawable image = openImage(url, thumbnail, savePath);
   		 if(image == null) {
   			 Logger.error(getClass(), "can not open image: " + url);
   		 }
   		 return image;
   	 } catch (Exception e) {
   		 Logger.error(getClass(), "can not download image: " + url);
   		 
   	 }
   	 return null;
    }
    
    public Drawable openImage(String url, Thumbnail thumbnail, String saveFolder) {
        String imageName = getFileNameFromPath(url);

        // Each mode checks its relative path first and returns null when the file is missing. The
        // absolute path is the images directory, which is the FileManager root, plus the same
        // relative parts.
        if (thumbnail == Thumbnail.FULL_DRAWABLE && fileManager.isFileExist(saveFolder + File.separator + imageName)) {
            return createDrawableFromPath(container.getImagesDir()  + saveFolder, imageName);
        }
        if (thumbnail == Thumbnail.THUMBNAIL && fileManager.isFileExist(saveFolder + File.separator + Constants.IMAGES_THUMBNAILS_DIR + imageName)) {
            return createDrawableFromPath(container.getImagesDir()  + saveFolder + File.separator + Constants.IMAGES_THUMBNAILS_DIR, imageName);
        }
        return null;
    }
    
    public Drawable createDrawableFromPath(String path, String imageName) {
        Drawable drawable = Drawable.createFromPath(new File(path + File.separator + imageName).getAbsolutePath());
        // Drawable.createFromPath returns null when the file cannot be decoded; that case is
        // logged and passed back.
        if(drawable == null) {
        	Logger.error(getClass(), "can not create drawable: " + path);
        }
        return drawable;
    }

    public Drawable getImageThumbnailDrawable(String url, String folder) {
        String path = container.getImagesDir() + folder + File.separator;
        String imageName = getFileNameFromPath(url);

        if(fileManager.isFileExist(folder + File.separator + Constants.IMAGES_THUMBNAILS_DIR + imageName)) {
            try{
                return Drawable.createFromPath(path + Constants.IMAGES_THUMBNAILS_DIR + imageName);
            }catch (OutOfMemoryError e) {
                System.gc();
            }
        }
        return null;
    }
    
    private void createThumbnail(String path, String imageName, int newWidth, int newHeight) {

        int scaleFactor = 1;
        BitmapFactory.Options opts = null;
        double ratio = 1;
        try {

            File file = new File(path + File.separator + imageName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            FileInputStream input = new FileInputStream(file);
            BitmapFactory.decodeStream(input, null, options);
            safeClose(input);
            if(options.outWidth == 1 && options.outHeight == 1)
            	return;
            // double the sample size until both halved dimensions fall below the target size
            while (options.outWidth / (scaleFactor * 2) >= newWidth || options.outHeight / (scaleFactor * 2) >= newHeight) {
                // Example: a 1000x600 image with an 80x80 target stops at 8, since 1000/16=62 and
                // 600/16=37 are both under 80; inSampleSize 8 then decodes about 125x75.
                scaleFactor *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = scaleFactor;

            File thumbnailsDir = new File(path + File.separator + Constants.IMAGES_THUMBNAILS_DIR);
            thumbnailsDir.mkdirs();
            File image = new File(thumbnailsDir, imageName);
            try {
                image.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileOutputStream write = new FileOutputStream(image);

            Bitmap bitmap = BitmapFactory.decodeFile(path + File.separator + imageName, opts);

            // Dividing by the larger overshoot fits the image inside the target with its aspect
            // ratio kept: 125x75 gives ratio 1.5625 and an 80x48 thumbnail.
            ratio = Math.max((float) bitmap.getWidth() / newWidth,(float) bitmap.getHeight() / newHeight);
            int width = (int) (bitmap.getWidth() / ratio);
            int height = (int) (bitmap.getHeight() / ratio);

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

            // The output format follows the extension, checked in lower and upper case, at quality
            // 80; PNG ignores the quality value.
            if(imageName.contains(".png") || imageName.contains(".PNG")) {
                scaledBitmap.compress(Bitmap.CompressFormat.PNG, 80, write);
            }else if( imageName.contains(".jpg") || imageName.contains(".jpeg") || imageName.contains(".JPG") || imageName.contains(".JPEG")) {
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, write);
            }
            safeClose(write);
            scaledBitmap.recycle();
            bitmap.recycle();
            System.gc();
        } catch (FileNotFoundException e) {
        }
    }

    public static void writeFile(InputStream inputStream, String outputPath) throws IOException {
        File outputFile = new File(outputPath);
        // FileOutputStream truncates any existing file, so old content is replaced; only the
        // output stream is closed, and the caller keeps ownership of inputStream.
        if(!outputFile.exists()) {
            outputFile.createNewFile();
        }
        OutputStream outputStream = new FileOutputStream(outputFile);
        try {
            byte[] buffer = new byte[1024];
            int size;
            while ((size = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, size);
            }
        } finally {
            outputStream.close();
        }
    }
    
    public <T> T parseJSONFile(String path, AbstractJsonParser<T> parser) throws Exception {
    	return parseJSON(new FileInputStream(new File(path)), parser);
    }
    
    public <T> T parseJSONFileFromAssets(Context context, String fileName, AbstractJsonParser<T> parser) throws Exception {
    	return parseJSON(context.getAssets().open(fileName), parser);
    }
    
    private <T> T parseJSON(InputStream inputStream, AbstractJsonParser<T> parser) throws Exception {
    	BufferedReader reader = null;
    	try {
    		// readLine drops line terminators, so the lines are joined with no separators before
    		// parsing; the reader uses the default charset.
    		reader = new BufferedReader(new InputStreamReader(inputStream));
    		String line;
    		StringBuilder json = new StringBuilder();
    		while ((line = reader.readLine()) != null) {
    			json.append(line);
    		}
    		return parser.parse(json.toString());
		} finally {
			// The input stream is closed even when the parser throws.
			safeClose(inputStream);
		}
    }
        
    public static Drawable getRoundedDrawable(Bitmap input) {
        Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, input.getWidth(), input.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // An opaque circle of diameter min(width, height) is drawn centered on a transparent
        // canvas, so a 100x60 input gets radius 30.
        canvas.drawCircle(rectF.width() / 2, rectF.height() / 2, Math.min(rectF.width() / 2, rectF.height() / 2), paint);

        // SRC_IN keeps the input's pixels only where the circle was drawn, so everything outside
        // it stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(input, rect, rect, paint);

        return new BitmapDrawable(output);
    }

}
