package com.zaldarix.mobile.android.nwmobile.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifDirectory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * Static helpers that decode, downsample, crop, round and re-orient photos for the app's image
 * buttons and uploads.
 */
public class ImageHelper {

    /**
     * EXIF orientation tag values; only these three cause a rotation, and every other value (1
     * included) leaves the image as is.
     */
    private static final int ORIENTATION_ROTATE_90 = 6;
    private static final int ORIENTATION_ROTATE_270 = 8;

    private static final int ORIENTATION_ROTATE_180 = 3;

    /**
     * Each inSampleSize is a power of two, so the decoder keeps 1/n of each dimension: a 3000x2000
     * photo at 8 decodes to 375x250.
     */
    private static final int LARGE_SAMPLE_SIZE = 8;
    private static final int MEDIUM_SAMPLE_SIZE = 4;
    private static final int SMALL_SAMPLE_SIZE = 2;

    /**
     * The size thresholds are checked largest first, and a side must exceed one to pick its sample
     * size; an image of 640 or less on both sides decodes at full size.
     */
    private static final int LARGE_IMAGE_MAX_ALLOWED_DIMENSION = 2560;
    private static final int MEDIUM_IMAGE_MAX_ALLOWED_DIMENSION = 1280;
    private static final int SMALL_IMAGE_MAX_ALLOWED_DIMENSION = 640;

    /**
     * Creates and returns a new Bitmap instance from a local image File object.
     *
     * @param photoFile the File object to source the Bitmap instance from.
     * @return the Bitmap instance created from the File object.
     * @throws IOException
     */
    public static Bitmap createBitmapFromFile(File photoFile) throws IOException {

        // The file is decoded twice, once at full size to read its dimensions and once with the
        // chosen sample size. Both streams come from the path, because a decoded stream cannot be
        // rewound for the second pass.
        FileInputStream fis = new FileInputStream(photoFile.getPath());
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

        // decodeStream returns null for data it cannot decode, and then so does this method.
        Bitmap photo = BitmapFactory.decodeStream(fis);
        fis.close();
        if (photo == null) {
            return null;
        }

        Log.d("NWMobile", "*********\n" + "Image File Width: " + photo.getWidth() + "\n\n"
                + "Image File Height: " + photo.getHeight() + "\n*********");
        // Picks the sample size from the size of the image: anything larger
        // than LARGE_IMAGE_MAX_ALLOWED_DIMENSION on a side uses
        // LARGE_SAMPLE_SIZE, anything larger than
        // MEDIUM_IMAGE_MAX_ALLOWED_DIMENSION uses MEDIUM_SAMPLE_SIZE and
        // anything larger than SMALL_IMAGE_MAX_ALLOWED_DIMENSION uses
        // SMALL_SAMPLE_SIZE.
        if (photo.getWidth() > LARGE_IMAGE_MAX_ALLOWED_DIMENSION || photo.getHeight() > LARGE_IMAGE_MAX_ALLOWED_DIMENSION) {
            Log.d("NWMobile", "Large Image Size Found");
            // if the image is larger than LARGE_IMAGE_MAX_ALLOWED_DIMENSION,
            // then
            // sample the image by one eighth to take up less memory.
            bitmapOptions.inSampleSize = LARGE_SAMPLE_SIZE;

        } else if (photo.getWidth() > MEDIUM_IMAGE_MAX_ALLOWED_DIMENSION || photo.getHeight() > MEDIUM_IMAGE_MAX_ALLOWED_DIMENSION) {
            Log.d("NWMobile", "Medium Image Size Found");
            bitmapOptions.inSampleSize = MEDIUM_SAMPLE_SIZE;

        } else if (photo.getWidth() > SMALL_IMAGE_MAX_ALLOWED_DIMENSION || photo.getHeight() > SMALL_IMAGE_MAX_ALLOWED_DIMENSION) {
            Log.d("NWMobile", "Small Image Size Found");
            bitmapOptions.inSampleSize = SMALL_SAMPLE_SIZE;

        }

        // The full-size pass is only used for its width and height, so its pixels are released
        // before the smaller decode to keep peak memory down.
        photo.recycle();

        // With no threshold crossed, inSampleSize keeps its default and the image decodes at full
        // resolution.
        fis = new FileInputStream(photoFile.getPath());
        Bitmap drawableButtonImage = BitmapFactory.decodeStream(fis, null, bitmapOptions);
        fis.close();

        return drawableButtonImage;
    }

    /**
     * Creates and returns a new Bitmap instance from a local image Uri object.
     *
     * @param photoUri the Uri object to source the Bitmap instance from.
     * @return the Bitmap instance created from the Uri object.
     * @throws IOException
     */
    public static Bitmap createBitmapFromFile(Uri photoUri, Context context) throws IOException {

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

        // openInputStream throws FileNotFoundException when the Uri cannot be opened, and that
        // exception reaches the caller.
        InputStream photoStream = context.getContentResolver().openInputStream(photoUri);
        Bitmap photo = BitmapFactory.decodeStream(photoStream);
        photoStream.close();

        Log.d("NWMobile", "*********\n" + "Image File Width: " + photo.getWidth() + "\n\n"
                + "Image File Height: " + photo.getHeight() + "\n*********");
        // Picks the sample size from the size of the image: anything larger
        // than LARGE_IMAGE_MAX_ALLOWED_DIMENSION on a side uses
        // LARGE_SAMPLE_SIZE, anything larger than
        // MEDIUM_IMAGE_MAX_ALLOWED_DIMENSION uses MEDIUM_SAMPLE_SIZE and
        // anything larger than SMALL_IMAGE_MAX_ALLOWED_DIMENSION uses
        // SMALL_SAMPLE_SIZE.
        if (photo.getWidth() > LARGE_IMAGE_MAX_ALLOWED_DIMENSION || photo.getHeight() > LARGE_IMAGE_MAX_ALLOWED_DIMENSION) {
            // if the image is larger than LARGE_IMAGE_MAX_ALLOWED_DIMENSION,
            // then
            // sample the image by one eighth to take up less memory.
            bitmapOptions.inSampleSize = LARGE_SAMPLE_SIZE;

        } else if (photo.getWidth() > MEDIUM_IMAGE_MAX_ALLOWED_DIMENSION || photo.getHeight() > MEDIUM_IMAGE_MAX_ALLOWED_DIMENSION) {
            bitmapOptions.inSampleSize = MEDIUM_SAMPLE_SIZE;

        } else if (photo.getWidth() > SMALL_IMAGE_MAX_ALLOWED_DIMENSION || photo.getHeight() > SMALL_IMAGE_MAX_ALLOWED_DIMENSION) {
            bitmapOptions.inSampleSize = SMALL_SAMPLE_SIZE;

        }

        photo.recycle();

        // A second stream is opened here because the first one was consumed by the full-size
        // decode.
        photoStream = context.getContentResolver().openInputStream(photoUri);
        Bitmap drawableButtonImage = BitmapFactory.decodeStream(photoStream, null, bitmapOptions);
        photoStream.close();

        return drawableButtonImage;
    }

    /**
     * Creates and returns a Bitmap instance with each corner of the source image converted to rounded corners of a specified radius.
     *
     * @param bitmap source image whose corners will be converted for the Bitmap
     * @param pixels value of the desired radius for each rounded corner
     * @return bitmap with corners rounded to the specified radius
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        // The output is always ARGB_8888, so the areas outside the rounded rectangle can be
        // transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, output.getWidth(), output.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        // The canvas is first cleared to fully transparent. The rounded rectangle then acts as a
        // mask, and SRC_IN keeps source pixels only where that mask was drawn, so the mask's
        // colour never shows.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source and destination share the same rect, so the bitmap is copied 1:1 with no scaling.
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Builds a BitmapDrawable object from an image source and an ImageView instance in order to aid in the drawing of the image onto the ImageView
     * instance's Drawable object. This method ensures that the image fills the visible space of the Drawable without "stretching" it. If the image
     * used is larger than the destination Drawable object, the center portion of the image is cropped in order to fill it. If the image is smaller
     * than the Drawable object, the image is used as is and no stretching occurs.
     *
     * @param originalImage the image to be drawn to the Drawable object
     * @param context the context of the Activity that initiated this action
     * @param buttonImageView the ImageView instance whose Drawable object will be drawn on top of
     * @return a BitmapDrawable object from the source image properly scaled
     */
    public static BitmapDrawable createScaledButtonImageDrawable(Bitmap originalImage, Context context, ImageView buttonImageView) {
        Bitmap resizedBitmap;
        BitmapDrawable buttonImageResource;
        Bitmap originalButtonImage = originalImage;
        int newWidth, newHeight;
        int x = 0, y = 0;
        boolean resize;

        // fetch the Intrinsic width and height of the image view's drawable so we can
        // determine
        // how the bitmap will fit/resize to it
        newWidth = buttonImageView.getDrawable().getIntrinsicWidth();
        newHeight = buttonImageView.getDrawable().getIntrinsicHeight();

        Log.d("NWMobile", "Image File Width: " + originalButtonImage.getWidth() + "\n\n"
                + "Image File Height: " + originalButtonImage.getHeight());
        Log.d("NWMobile", "Intrinsic Image Width: " + newWidth + "\n\n"
                + "Intrinsic Image Height: " + newHeight);

        // Let's assume that neither height nor width is being changed
        resize = false;

        // Determine if the Width value has changed
        // Cannot hardcode a width as we cannot guarantee anyone else won't see
        // to change the width of the check box image
        if (originalButtonImage.getWidth() > newWidth) {
            Log.d("NWMobile", "Image Width is greater");
            // The offset centres the crop: a 300-wide image for a 200-wide target gives x = 50.
            x = (originalButtonImage.getWidth() - newWidth) / 2;
            resize = true;

        } else if (originalButtonImage.getWidth() < newWidth) {
            // A smaller image is never stretched, and the target shrinks to the image's own size.
            newWidth = originalButtonImage.getWidth();

        } else {
            // When the sizes are equal this offset is set to half the size but is only used when
            // the other axis forces a crop, and then x + newWidth goes past the width.
            x = originalButtonImage.getWidth() / 2;

        }

        // Determine if the Height value has changed
        // Cannot hardcode a height as we cannot guarantee anyone else won't see
        // to change the height of the check box image
        if (originalButtonImage.getHeight() > newHeight) {
            Log.d("NWMobile", "Image Height is greater");
            y = (originalButtonImage.getHeight() - newHeight) / 2;
            resize = true;

        } else if (originalButtonImage.getHeight() < newHeight) {
            newHeight = originalButtonImage.getHeight();

        } else {
            y = originalButtonImage.getHeight() / 2;

        }

        Log.d("NWMobile", "newWidth: " + newWidth + "\n" + "newHeight: " + newHeight + "\n"
                + "x: " + x + "\n" + "y: " + y);

        // Resized? If so, resize accordingly and round the corners. Otherwise,
        // just round the corners
        if (resize == true) {
            // Are both the height and the width too big? If yes, crop all
            // sides
            if ((x + newWidth) < originalButtonImage.getWidth() && (y + newHeight) < originalButtonImage.getHeight()) {
                Log.d("NWMobile", "Resizing Image");
                // The corner radius is fixed at 5 pixels.
                resizedBitmap = getRoundedCornerBitmap(Bitmap.createBitmap(originalButtonImage, x, y, newWidth, newHeight), 5);

                buttonImageResource = new BitmapDrawable(context.getResources(), resizedBitmap);
            }

            // Is only the height too big? If yes, crop the top & bottom
            else if ((x + newWidth) >= originalButtonImage.getWidth()) {
                resizedBitmap = getRoundedCornerBitmap(Bitmap.createBitmap(originalButtonImage, 0, y, newWidth, newHeight), 5);
                buttonImageResource = new BitmapDrawable(context.getResources(), resizedBitmap);
            }

            // Is only the width too big? If yes, crop the left & right
            else if ((y + newHeight) >= originalButtonImage.getHeight()) {
                resizedBitmap = getRoundedCornerBitmap(Bitmap.createBitmap(originalButtonImage, x, 0, newWidth, newHeight), 5);
                buttonImageResource = new BitmapDrawable(context.getResources(), resizedBitmap);
            }

            // Neither is too big? Just round the corners then
            else {
                buttonImageResource = new BitmapDrawable(context.getResources(), getRoundedCornerBitmap(originalButtonImage, 5));
            }
        }

        // Neither is too big? Just round the corners then
        else {
            buttonImageResource = new BitmapDrawable(context.getResources(), getRoundedCornerBitmap(originalButtonImage, 5));

        }

        return buttonImageResource;
    }

    /**
     * Converts an existing Bitmap instance to a byte array in a lossless PNG compression.
     *
     * @param bitmapToConvert the Bitmap instance to be converted to a byte array
     * @return byte array with the bitmap data compressed to PNG format
     */
    public static byte[] convertBitmapToByteArray(Bitmap bitmapToConvert) {
        byte[] bitmapArray = null;

        if (bitmapToConvert != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG ignores the quality argument because it is lossless. A null bitmap returns null,
            // not an empty array.
            bitmapToConvert.compress(Bitmap.CompressFormat.PNG, 100, baos);
            bitmapArray = baos.toByteArray();
        }

        return bitmapArray;
    }

    // Processes the new photo taken by the user
    public static Bitmap processNewPhoto(Context context, String photoName, int orientation) {
        File tempPhotoFile = null;
        Bitmap rawImage = null;
        Uri originalPhotoUri = null;

        try {

            // The temp file is deleted in the finally block even when decoding or the gallery
            // insert fails, so the caller gets the Bitmap and never the file.
            tempPhotoFile = accessTempFile(photoName);
            originalPhotoUri = Uri.fromFile(tempPhotoFile);
            rawImage = getReOrientedImage(context, originalPhotoUri);

            // Save a copy of the photo to the gallery
            String imageId = Long.toString(System.currentTimeMillis());
            // If re-orienting failed, rawImage is null at this point.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), rawImage, imageId, imageId);

        } finally {
            try {

                Log.d("NWMobile", "*****************\n\nTrying to delete photo\n\n");
                Log.d(
                        "NWMobile",
                        "Was file deleted? "
                                + ((tempPhotoFile != null) ? tempPhotoFile.delete() : false)
                                + "\n\n****************");

            } catch (SecurityException e) {
                e.printStackTrace();
                Log.d("NWMobile", "Delete Photo Failed!");

            }
        }

        return rawImage;
    }

    // Processes the existing photo selected by the user
    public static Bitmap processExistingPhoto(Context context, Uri selectedPhotoUri, int orientation) {
        Bitmap rawImage = null;

        // Every exception is swallowed here, so the caller sees only a null return on failure.
        try {
            rawImage = getReOrientedImage(context, selectedPhotoUri);

        } catch (Exception e) {
            e.printStackTrace();

        }

        return rawImage;
    }

    // Reads the EXIF orientation of the photo and returns the re-oriented bitmap
    private static Bitmap getReOrientedImage(Context context, Uri selectedPhotoUri) {

        Bitmap bitmap = null;
        // 1 is the EXIF "normal" orientation and is used when the tag is missing or unreadable.
        int orientation = 1;

        try {

            // The EXIF data comes from a separate stream, then the image is decoded again through
            // createBitmapFromFile. A photo that is not a JPEG has no EXIF and is decoded as it is;
            // any other failure leaves bitmap null, or still the unrotated bitmap if only the
            // rotation step failed.
            try {
                Metadata metadata = JpegMetadataReader.readMetadata(context.getContentResolver()
                        .openInputStream(selectedPhotoUri));

                Directory directory = metadata.getDirectory(ExifDirectory.class);
                if (directory.containsTag(ExifDirectory.TAG_ORIENTATION)) {
                    orientation = directory.getInt(ExifDirectory.TAG_ORIENTATION);
                }
            } catch (JpegProcessingException e) {
                e.printStackTrace();
            }

            bitmap = ImageHelper.createBitmapFromFile(selectedPhotoUri, context);
            bitmap = getReorientedBitmap(bitmap, orientation, context.getResources()
                    .getConfiguration().keyboard);

        } catch (MetadataException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    // Sets the origin based which direction the photo was taken
    private static Bitmap getReorientedBitmap(Bitmap bitmap, int orientation, int keyboard) {
        Matrix matrix = new Matrix();
        // only rotate on devices with a QWERTY keyboard
        if (keyboard == Configuration.KEYBOARD_QWERTY) {
            if (orientation == ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
        }
        // The rotation happens around the origin, and createBitmap translates the result back into
        // view; with filter true the rotated pixels are smoothed.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // Returns the temporary photo file
    public static File accessTempFile(String photoName) {
        // The photo is resolved against the external storage root, so it needs that storage to be
        // mounted.
        File tempFile = new File(Environment.getExternalStorageDirectory(), photoName);
        return tempFile;
    }

    // Returns a temporary photo file with a random name
    public static File accessTempFile() {

        // The name has only 10000 possible values (NW0.png to NW9999.png), so two calls can return
        // the same file.
        long randomId = new Random().nextInt(10000);
        String photoName = "NW" + randomId + ".png";

        File tempFile = new File(Environment.getExternalStorageDirectory(), photoName);
        return tempFile;
    }

}
