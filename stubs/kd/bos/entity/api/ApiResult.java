// Stand-in for the platform: the result of an API call.
package kd.bos.entity.api;

public class ApiResult {
    private final boolean success;
    private final Object data;

    private ApiResult(boolean success, Object data) {
        this.success = success;
        this.data = data;
    }

    public static ApiResult success(Object data) {
        return new ApiResult(true, data);
    }
}
