// Stand-in for the host platform's sharding (XDB) config: index routes; the archive routes list is empty unless the host adds some.
package kd.bos.xdb.sharding.config;

import java.util.ArrayList;
import java.util.List;

public class IndexRoute {

    private final List<String> archiveRoutes = new ArrayList<>();

    /** Live list: add to it to give the entity archive routes. */
    public List<String> getAllArchiveRoutes() {
        return archiveRoutes;
    }
}
