/*
 * Turns stored or typed image references into loadable URIs. Relative API paths are joined to a
 * base URL, object-storage paths are moved onto a CDN host, and existing local files become file
 * URIs. CDN results may also get an image-process query parameter. getBaseUrl asks the optional
 * baseUrlSupplier and otherwise uses a default, and isOwnHost tests that base rather than the
 * input URL. resolveUrlWithProcess consults UrlChecks first, then memoizes its results in
 * urlCache, a shared 200-entry LRU keyed on the trimmed input plus the process string.
 */
package unnamed;

import android.util.LruCache;

import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Set;

import kotlin.text.StringsKt;

import okhttp3.HttpUrl;

public final class UrlResolver {
    public static LazyActionRunner baseUrlSupplier;
    public static final LruCache urlCache = new LruCache(200);

    /**
     * Returns url unchanged when process is blank, when UrlChecks rejects the URL, or when HttpUrl
     * cannot parse it. Otherwise the parameter is added as already encoded, so process is not
     * escaped again.
     */
    public static String addImageProcess(String url, String process) {
        if (StringsKt.isBlank(process)) {
            return url;
        }
        Set<String> set = UrlChecks.urlSet;
        if (UrlChecks.isNonProcessable(url) || UrlChecks.isPassThrough(url)) {
            return url;
        }
        HttpUrl parse = HttpUrl.Companion.parse(url);
        return parse != null ? parse.newBuilder().addEncodedQueryParameter("x-oss-process", process).build().toString() : url;
    }

    public static String getBaseUrl() {
        LazyActionRunner lazyActionRunner = baseUrlSupplier;
        String url = lazyActionRunner != null ? (String) lazyActionRunner.invoke() : null;
        if (url == null) {
            url = "https://primary.example/";
        }
        return StringsKt.removeSuffix(url, "/");
    }

    public static boolean isOwnHost() {
        return StringsKt.contains(getBaseUrl(), "primary.example", false) || StringsKt.contains(getBaseUrl(), "secondary.example", false) || StringsKt.contains(getBaseUrl(), "tertiary.example", false);
    }

    public static String resolveUrl(String url) {
        return resolveUrlWithProcess(url, null);
    }

    /**
     * Null, empty or whitespace-only input yields null. Pass-through URLs return before the cache,
     * so they are never stored.
     */
    public static String resolveUrlWithProcess(String url, String process) {
        String candidate;
        if (url == null) {
            return null;
        }
        String resolved = StringsKt.trim(url).toString();
        if (resolved.length() == 0) {
            return null;
        }
        Set<String> set = UrlChecks.urlSet;
        if (UrlChecks.isPassThrough(resolved)) {
            return resolved;
        }
        String cacheKey = process != null ? Strings.INSTANCE.join(resolved, "#", process) : resolved;
        LruCache lruCache = urlCache;
        String cached = (String) lruCache.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        System.nanoTime();
        // The branches below handle, in order: URIs used as they are, "/api/oss/" paths, other
        // scheme-less strings, and http or https URLs.
        if (StringsKt.startsWith(resolved, "content://", false) || StringsKt.startsWith(resolved, "file://", false)) {
            // content and file URIs are used as they are
        } else if (StringsKt.startsWith(resolved, "/api/oss/", false) && isOwnHost()) {
            String substring = resolved.substring(8);
            resolved = "https://cdn.media.example" + substring;
        } else if (!StringsKt.startsWith(resolved, "http://", false) && !StringsKt.startsWith(resolved, "https://", false)) {
            if (StringsKt.startsWith(resolved, "/api/", false) || StringsKt.startsWith(resolved, "/uploads/", false)) {
                resolved = DrawableFactory.concatStrings(getBaseUrl(), resolved);
            } else {
                if (StringsKt.startsWith(resolved, "/", false) || StringsKt.contains(resolved, ":/", false) || StringsKt.contains(resolved, ":\\", false)) {
                    candidate = null;
                    // Paths under these storage roots count only if they are an existing regular
                    // file. An existing directory there leaves candidate null and falls through to
                    // the base-URL join below.
                    if (!StringsKt.contains(resolved, "/emulated/", false) && !StringsKt.contains(resolved, "/data/user/", false) && !StringsKt.contains(resolved, "/storage/", false)) {
                        if (new File(resolved).exists()) {
                            candidate = StringsKt.startsWith(resolved, "file://", false) ? resolved : "file://".concat(resolved);
                        }
                    } else {
                        File file = new File(resolved);
                        boolean exists = file.exists();
                        if (exists && file.isFile()) {
                            candidate = StringsKt.startsWith(resolved, "file://", false) ? resolved : "file://".concat(resolved);
                        } else if (!exists) {
                            // The counter is shared, so with the modulo check the 1st, 21st and
                            // 41st misses are logged, and each log entry carries its running
                            // count.
                            int incrementAndGet = IdCounter.counter.incrementAndGet();
                            // Only every twentieth missing path is logged
                            if (incrementAndGet % 20 == 1) {
                                SimpleDateFormat dateFormat = AppLogger.dateFormat;
                                AppLogger.log(LogCategory.ERROR, DrawableFactory.wrapNumber(incrementAndGet, "[urlmiss] local path missing (aggregate #", ")"), "missedPath=".concat(resolved));
                            }
                        }
                    }
                } else {
                    candidate = null;
                }
                if (candidate != null) {
                    resolved = candidate;
                } else if (StringsKt.startsWith(resolved, "/", false)) {
                    resolved = DrawableFactory.concatStrings(getBaseUrl(), resolved);
                } else if (StringsKt.contains(resolved, "/", false)) {
                    resolved = Strings.INSTANCE.join(getBaseUrl(), "/", resolved);
                } else {
                    resolved = "file://".concat(resolved);
                }
            }
        } else {
            try {
                URI uri = new URI(resolved);
                String host = uri.getHost();
                if (host != null) {
                    String rawPath = uri.getRawPath();
                    if (rawPath == null) {
                        rawPath = "";
                    }
                    // Rewrites only when the host is not already the CDN, the base URL is an own
                    // host, and the path is non-empty. A storage-bucket host keeps its whole path,
                    // while "/api/oss/" paths lose their first 8 characters.
                    if (!StringsKt.equals(host, "cdn.media.example", true) && isOwnHost() && rawPath.length() > 0) {
                        if (StringsKt.startsWith(rawPath, "/api/oss/", false)) {
                            candidate = rawPath.substring(8);
                        } else {
                            candidate = (StringsKt.startsWith(host, "store-bucket.", false) && StringsKt.contains(host, ".aliyuncs.com", false)) ? rawPath : null;
                        }
                        if (candidate != null) {
                            StringBuilder sb = new StringBuilder("https://cdn.media.example");
                            sb.append(candidate);
                            // Raw query and fragment are copied so existing escapes survive the
                            // host change.
                            String rawQuery = uri.getRawQuery();
                            if (rawQuery != null) {
                                sb.append('?');
                                sb.append(rawQuery);
                            }
                            String rawFragment = uri.getRawFragment();
                            if (rawFragment != null) {
                                sb.append('#');
                                sb.append(rawFragment);
                            }
                            resolved = sb.toString();
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        // Process parameters are added only to CDN URLs. Other results are cached without them,
        // though the cache key still includes the process.
        if (process != null && StringsKt.startsWith(resolved, "https://cdn.media.example", false)) {
            resolved = addImageProcess(resolved, process);
        }
        if (resolved != null) {
            lruCache.put(cacheKey, resolved);
        }
        System.nanoTime();
        return resolved;
    }
}
