// Stand-in for the host platform's sharding (XDB) config: the options of a sharded entity.
package kd.bos.xdb.sharding.config;

public class ShardingOptions {

    private final IndexRoute indexRoute = new IndexRoute();

    public IndexRoute getIndexRoute() {
        return indexRoute;
    }
}
