// Stand-in for the platform: the outcome of an operation.
package kd.bos.entity.operate.result;

public class OperationResult {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
