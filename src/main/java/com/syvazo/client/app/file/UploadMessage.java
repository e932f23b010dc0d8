/*
 * Bridges a WebView file chooser to the gallery and camera. A setter stores the WebView's value
 * callback, chooserIntent builds a chooser that offers gallery picking plus a camera capture, and
 * onActivityResult later answers the stored callback. The camera writes to imageFile, which is
 * kept between those two calls. A picked image is resolved to a file path, or the captured file is
 * used, and either goes through the f_2 builder chain into the folder from getPath before its file
 * URI is handed back. Each callback is answered at most once and then cleared.
 */
package com.syvazo.client.app.file;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.webkit.ValueCallback;

import h.a.a.f_2;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class UploadMessage
{
    /**
     * onActivityResultAboveL needs this request code; with any other code the array callback stays
     * set and unanswered.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 10000;

    private Context context;

    /**
     * When set, this takes priority over uploadMessage in onActivityResult.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    private ValueCallback<Uri> uploadMessage;

    public void setUploadMessageAboveL(ValueCallback<Uri[]> uploadMessageAboveL)
    {
        this.uploadMessageAboveL = uploadMessageAboveL;
    }

    public void setUploadMessage(ValueCallback<Uri> uploadMessage)
    {
        this.uploadMessage = uploadMessage;
    }

    /**
     * Capture target set by chooserIntent and deleted after a handled result; a second
     * chooserIntent call before the result replaces it.
     */
    private File imageFile;

    public UploadMessage(Context context)
    {
        this.context = context;
    }

    /**
     * Both overloads ignore the requested type and return the same image chooser.
     */
    public Intent openImageChooserActivity(String type)
    {
        return chooserIntent();
    }

    public Intent openImageChooserActivity(String[] type)
    {
        return chooserIntent();
    }

    private Intent chooserIntent()
    {
        Intent takePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String dirPath = Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_PICTURES + File.separator;
        String timeStamp = String.valueOf(DateFormat.format("", Calendar.getInstance(Locale.CHINA)));
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        // Overwrites any earlier capture target, so only the latest chooser's photo is read back.
        imageFile = new File(dirPath + imageFileName);
        Uri imageFileUri = Uri.fromFile(imageFile);
        takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent chooser = Intent.createChooser(pickIntent, "");
        // The camera intent is offered as an extra choice beside the gallery picker.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePhoto});

        return chooser;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (this.uploadMessage != null || this.uploadMessageAboveL != null)
        {
            // The single-URI answer is null unless the result is OK and data is present.
            Uri result = (data != null && resultCode == Activity.RESULT_OK) ? data.getData(): null;
            if (uploadMessageAboveL != null)
            {
                // This path applies its own request-code check and reads the raw intent itself.
                onActivityResultAboveL(requestCode, resultCode, data);
            }
            else if (uploadMessage != null)
            {
                uploadMessage.onReceiveValue(result);
                // Cleared so this callback receives only one value.
                uploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent)
    {
        if ((requestCode == FILE_CHOOSER_RESULT_CODE) && (uploadMessageAboveL != null))
        {
            try
            {
                // A data URI means a gallery pick; with no URI, an OK result means the camera
                // wrote to imageFile.
                if (intent != null)
                {
                    Uri uri = intent.getData();
                    if (uri != null)
                    {
                        String selectImagePath = convertMediaUriToPath(uri);
                        // The first output file of the chain is returned; an empty or null list
                        // answers null.
                        List<File> files = f_2.h(context).k(selectImagePath).i(200).l(getPath()).h();
                        if (files != null && files.size() > 0)
                        {
                            uploadMessageAboveL.onReceiveValue(new Uri[]{Uri.fromFile(files.get(0))});
                        }
                        else
                        {
                            uploadMessageAboveL.onReceiveValue(null);
                        }
                    }
                    else if (resultCode == Activity.RESULT_OK)
                    {
                        uploadMessageAboveL.onReceiveValue(new Uri[]{Uri.fromFile(compressFile(this.imageFile))});

                    }
                    else
                    {
                        uploadMessageAboveL.onReceiveValue(null);
                    }
                }
                else if (resultCode == Activity.RESULT_OK)
                {
                    uploadMessageAboveL.onReceiveValue(new Uri[]{Uri.fromFile(compressFile(this.imageFile))});
                }
                else
                {
                    uploadMessageAboveL.onReceiveValue(null);
                }
            }
            catch (Exception e)
            {
                // Any exception during path lookup or processing still answers the callback, with
                // null.
                uploadMessageAboveL.onReceiveValue(null);
            }
            // Runs after every handled result, so the captured photo is deleted whether or not it
            // was used; the processed copy lives in the getPath folder instead.
            uploadMessageAboveL = null;
            if(this.imageFile!=null){
                if(this.imageFile.exists())
                {
                    this.imageFile.delete();
                }
            }
            this.imageFile=null;
        }
    }

    /**
     * Reads the DATA column of the first row for the URI. It throws if the query returns no cursor
     * or lacks that column, and the caller turns that into a null answer.
     */
    private String convertMediaUriToPath(Uri uri)
    {
        String [] proj = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, proj,  null, null, null)) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            return cursor.getString(column_index);
        }
    }

    /**
     * mkdirs returns true only when it created the folder; otherwise the existing folder's files
     * are deleted first. So each call removes outputs from earlier uploads.
     */
    private String getPath()
    {
        String path = Environment.getExternalStorageDirectory() + "/ntiClient/image/";
        File file = new File(path);
        if (file.mkdirs())
        {
            return path;
        }
        File[] files = file.listFiles();
        if (files != null)
        {
            for (File f : files)
            {
                f.delete();
            }
        }
        return path;
    }

    /**
     * Runs the captured file through the same chain as picked images and returns null when there
     * is no output.
     */
    private File compressFile(File file) throws IOException
    {
        List<File> files = f_2.h(context).j(file).i(200).l(getPath()).h();
        if (files != null && files.size() > 0)
        {
            return files.get(0);
        }
        return null;
    }
}
