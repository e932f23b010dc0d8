// Stand-in for the image compressor h.a.a.f_2 (a Luban-style builder) as UploadMessage calls it.
package h.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class f_2
{
    private static final int MAX_SIDE = 1280;

    private static final int MIN_QUALITY = 10;

    private final List<File> sources = new ArrayList<>();

    private int ignoreSizeKb = 100;

    private String targetDir;

    private f_2()
    {
    }

    /**
     * The context is ignored here, so if no target dir is set, h() fails on new File(null); Luban
     * keeps the context and falls back to its image cache directory.
     */
    public static f_2 h(Context context)
    {
        return new f_2();
    }

    public f_2 k(String path)
    {
        sources.add(new File(path));
        return this;
    }

    public f_2 j(File file)
    {
        sources.add(file);
        return this;
    }

    public f_2 i(int sizeKb)
    {
        ignoreSizeKb = sizeKb;
        return this;
    }

    public f_2 l(String dir)
    {
        targetDir = dir;
        return this;
    }

    public List<File> h() throws IOException
    {
        File dir = new File(targetDir);
        if (!dir.isDirectory() && !dir.mkdirs())
        {
            throw new IOException("cannot create " + dir);
        }
        List<File> results = new ArrayList<>();
        for (File source : sources)
        {
            if (source.length() <= ignoreSizeKb * 1024L)
            {
                // Files at or under the size limit are copied into the target dir under their own
                // name, whereas Luban hands back the source file itself, uncompressed.
                results.add(copy(source, new File(dir, source.getName())));
            }
            else
            {
                results.add(compress(source, new File(dir, baseName(source) + ".jpg")));
            }
        }
        return results;
    }

    private File compress(File source, File target) throws IOException
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE)
        {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null)
        {
            throw new IOException("cannot decode " + source);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (bytes.size() > ignoreSizeKb * 1024 && quality > MIN_QUALITY)
        {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        bitmap.recycle();
        try (OutputStream out = new FileOutputStream(target))
        {
            bytes.writeTo(out);
        }
        return target;
    }

    private static File copy(File source, File target) throws IOException
    {
        if (source.getCanonicalFile().equals(target.getCanonicalFile()))
        {
            return target;
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target))
        {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, n);
            }
        }
        return target;
    }

    private static String baseName(File file)
    {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
