// Stand-in for the host platform: the outcome of a service call.
package kd.bos.entity.api;

public class ApiResult {
    private final Object data;

    private ApiResult(Object data) {
        this.data = data;
    }

    public static ApiResult success(Object data) {
        return new ApiResult(data);
    }
}
