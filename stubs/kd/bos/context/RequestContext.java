// Stand-in for the platform: the request's context, whose user is the run file's.
package kd.bos.context;

import kd.bos.host.Store;

public class RequestContext {

    public static RequestContext get() {
        return new RequestContext();
    }

    public long getCurrUserId() {
        return Store.getCurrUserId();
    }
}
