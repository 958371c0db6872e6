// Stand-in for the host platform (kd.bos): the request's context, here one current user.
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    private String userId;

    public static RequestContext get() {
        return CONTEXT;
    }

    public String getUserId() {
        return userId;
    }

    /** Played by the example and the tests: the user who signed in. */
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
