/*
 * Unchecked exception that carries an optional integer code along with the message and cause; the
 * constructors that take no code leave it at 0, which getCode then returns.
 */
package ir.talriza.client.reborn;

public final class AdadException extends RuntimeException {
    private int code = 0;
    public AdadException(int code, String msg, Throwable ex) {
        super(msg, ex);
        this.code = code;
    }
    public AdadException(String msg, Throwable ex) {
        super(msg, ex);
    }

    public AdadException(String msg) {
        super(msg);
    }
    public AdadException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
