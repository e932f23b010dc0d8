// Stand-in for the device's dex reader (dalvik.system.DexFile) under Robolectric: entries() lists
// the classes found in the class path's folders, as the app's dex would list them.
package com.syvazo.client.app.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import dalvik.system.DexFile;

/**
 * Unlike the real DexFile, the constructor ignores its file name and opens no file, and entries()
 * never reads one.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() throws Exception {
        List<String> classes = new ArrayList<>();
        for (URL root : Collections.list(ClassLoader.getSystemClassLoader().getResources(""))) {
            if ("file".equals(root.getProtocol())) {
                File dir = new File(root.toURI());
                collect(dir, dir.getPath().length() + 1, classes);
            }
        }
        return Collections.enumeration(classes);
    }

    private static void collect(File file, int rootLength, List<String> classes) {
        File[] children = file.listFiles();
        if (children == null) {
            String path = file.getPath();
            if (path.endsWith(".class")) {
                classes.add(path.substring(rootLength, path.length() - 6).replace(File.separatorChar, '.'));
            }
            return;
        }
        for (File child : children) {
            collect(child, rootLength, classes);
        }
    }
}
