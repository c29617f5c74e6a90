/*
 * A plain mutable holder for one item's id, MIME type, name, path, tag, URL and headers, with no
 * defaults or checks.
 */
package unnamed;

import java.util.Map;

public final class NavigationPayload {

    public String id;

    public String mimeType;

    public String name;

    public String path;

    public String tag;

    public String url;

    public Map headers;
}
