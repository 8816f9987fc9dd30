// Stand-in for AndroidVideoCache's HttpProxyCacheServer (no local proxy here): a file cache in cacheDir/video-cache, filled by background downloads.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HttpProxyCacheServer {
    private final File dir;
    private final long maxSize;
    private final Set<String> loading = ConcurrentHashMap.newKeySet();

    private HttpProxyCacheServer(File dir, long maxSize) {
        this.dir = dir;
        this.maxSize = maxSize;
    }

    public static class Builder {
        private final Context context;
        private long maxSize = 512L * 1024 * 1024;

        public Builder(Context context) { this.context = context; }

        public Builder maxCacheSize(long bytes) {
            maxSize = bytes;
            return this;
        }

        public HttpProxyCacheServer build() { return new HttpProxyCacheServer(new File(context.getCacheDir(), "video-cache"), maxSize); }
    }

    /** The cached file's file:// URI if complete; otherwise starts one download for the url and returns the url itself. */
    public String getProxyUrl(String url) {
        File f = file(url);
        if (f.exists()) {
            f.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(f).toString();
        }
        if (loading.add(url)) {
            Thread t = new Thread(() -> download(url, f), "video-cache");
            t.setDaemon(true);
            t.start();
        }
        // Unlike this stub, the library returns a URL on its running local proxy here and caches
        // as the player reads through that proxy; this stub returns the original url and downloads
        // it on its own thread, so playback and caching fetch it separately.
        return url;
    }

    public boolean isCached(String url) { return file(url).exists(); }

    private File file(String url) {
        try {
            String name = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))));
            String last = Uri.parse(url).getLastPathSegment();
            int dot = last == null ? -1 : last.lastIndexOf('.');
            String ext = dot < 0 ? "" : last.substring(dot);
            return new File(dir, ext.matches("\\.\\w{1,5}") ? name + ext : name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void download(String url, File f) {
        File tmp = new File(f.getPath() + ".download");
        HttpURLConnection c = null;
        try {
            dir.mkdirs();
            c = (HttpURLConnection) new URL(url).openConnection();
            if (c.getResponseCode() / 100 != 2) throw new IOException("HTTP " + c.getResponseCode() + " for " + url);
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            }
            if (tmp.renameTo(f)) trim();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            tmp.delete();
            if (c != null) c.disconnect();
            loading.remove(url);
        }
    }

    /** Deletes the least recently modified complete files until the cache fits maxSize. */
    private synchronized void trim() {
        File[] files = dir.listFiles(x -> !x.getName().endsWith(".download"));
        if (files == null) return;
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long total = 0;
        for (File x : files) total += x.length();
        for (int i = 0; total > maxSize && i < files.length; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
