// Stand-in for the video cache library com.danikula:videocache: serves a complete local copy of a video, caching it in the background first.
package com.danikula.videocache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class HttpProxyCacheServer {

    private final File dir;
    private final Set<String> caching = Collections.synchronizedSet(new HashSet<>());

    public HttpProxyCacheServer(Context context) {
        dir = new File(context.getCacheDir(), "video-cache");
        dir.mkdirs();
    }

    /** The cached copy's path once it is complete; until then the url itself, while the copy is fetched. */
    public String getProxyUrl(String url) {
        File file = new File(dir, UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString());
        if (file.exists()) return file.getAbsolutePath();
        if (caching.add(url)) new Thread(() -> {
            File part = new File(dir, file.getName() + ".part");
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } catch (IOException e) {
                part.delete();
            }
            part.renameTo(file);
            caching.remove(url);
        }).start();
        return url;
    }
}
