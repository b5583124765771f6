/*
 * Static helpers used around form files: creating folders, hashing a file's bytes, deriving a
 * form's media folder from its path, decoding an image sized to the screen and turned by its EXIF
 * orientation, and reading header fields from an XForm. parseXML walks html, head and model with
 * the child and attribute helpers, which pass null through, so a missing element gives null values
 * rather than an exception. The string constants are the keys of the map parseXML returns.
 */
package org.raltalor.collect.android.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import org.javarosa.xform.parse.XFormParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * File helpers of form entry: folders, MD5 hashes, form media folders, images and the header
 * fields of an XForm.
 */
public class FileUtils {
    public static final String TITLE = "title";
    public static final String FORMID = "formid";
    public static final String MODEL = "model";
    public static final String UI = "ui";
    public static final String SUBMISSIONURI = "submission";
    public static final String BASE64_RSA_PUBLIC_KEY = "base64RsaPublicKey";

    /** Returns true when the folder exists afterwards. */
    public static boolean createFolder(String path) {
        File dir = new File(path);
        // isDirectory is checked first, so an existing folder gives true without mkdirs; a plain
        // file at the path gives false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** The MD5 of a file's bytes as 32 lower-case hex digits, or null when it can't be read. */
    public static String getMd5Hash(File file) {
        try (InputStream is = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = is.read(buffer)) != -1) {
                md.update(buffer, 0, read);
            }
            // Signum 1 keeps the digest non-negative, and %032x pads back the leading zeros
            // BigInteger drops, so the result is always 32 digits.
            return String.format("%032x", new BigInteger(1, md.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** The media folder of a form file: "/x/form.xml" has "/x/form-media". */
    public static String getFormMediaPath(String formFilePath) {
        int dot = formFilePath.lastIndexOf('.');
        // The dot counts only after the last separator: "/x/form.xml" gives "/x/form-media", while
        // "/a.b/form" has no extension and gives "/a.b/form-media".
        return (dot > formFilePath.lastIndexOf(File.separatorChar) ? formFilePath.substring(0, dot) : formFilePath) + "-media";
    }

    /**
     * Decodes an image scaled down to fit the given screen size and turned upright by its EXIF
     * orientation; null when it can't be decoded.
     */
    public static Bitmap getBitmapRotated(String path, int screenHeight, int screenWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image size, without decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int scale = 1;
        // Scale doubles while the image halved once more would still reach the screen height or
        // width: a 4000x3000 image on a 1920x1080 screen stops at scale 2 and decodes to
        // 2000x1500.
        while (options.outHeight / (scale * 2) >= screenHeight || options.outWidth / (scale * 2) >= screenWidth) {
            scale *= 2;
        }
        // Fresh options turn inJustDecodeBounds off, so the second pass returns pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            // Only the three rotation values are handled; any other orientation, or EXIF that
            // cannot be read, leaves the bitmap as decoded.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (IOException ignored) {
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // createBitmap with the matrix returns a new bitmap; for 90 and 270 degrees its width and
        // height are swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static Element child(Element parent, String name) {
        // Returns the first direct child element with that name, skipping text and other nodes; a
        // null parent gives null.
        for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
            if (parent.getType(i) == Node.ELEMENT && name.equals(parent.getElement(i).getName())) {
                return parent.getElement(i);
            }
        }
        return null;
    }

    private static String attribute(Element element, String name) {
        return element == null ? null : element.getAttributeValue(null, name);
    }

    /**
     * Reads an XForm's title, form id (the instance root's id, else its namespace), model and
     * ui versions, submission URI and public key.
     */
    public static HashMap<String, String> parseXML(File xmlFile) throws IOException {
        Document doc;
        try (Reader reader = new FileReader(xmlFile)) {
            doc = XFormParser.getXMLDocument(reader);
        }
        Element html = doc.getRootElement();
        Element head = child(html, "head");
        Element title = child(head, "title");
        Element model = child(head, "model");
        Element instance = child(model, "instance");
        Element data = null;
        // The first element child of instance is taken as the data root whatever its name; the
        // loop stops as soon as one is found.
        for (int i = 0; instance != null && i < instance.getChildCount() && data == null; i++) {
            if (instance.getType(i) == Node.ELEMENT) {
                data = instance.getElement(i);
            }
        }
        Element submission = child(model, "submission");

        HashMap<String, String> fields = new HashMap<>();
        fields.put(TITLE, title == null ? null : XFormParser.getXMLText(title, true));
        String id = attribute(data, "id");
        // Without an id attribute, the data root's namespace stands as the form id.
        fields.put(FORMID, id != null ? id : data == null ? null : data.getNamespace());
        fields.put(MODEL, attribute(data, "version"));
        fields.put(UI, attribute(html, "version"));
        fields.put(SUBMISSIONURI, attribute(submission, "action"));
        fields.put(BASE64_RSA_PUBLIC_KEY, attribute(submission, "base64RsaPublicKey"));
        return fields;
    }
}
