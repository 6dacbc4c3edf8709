// Stand-in for ezy.boost.update's UpdateError: why a check or download failed.
package ezy.boost.update;

public class UpdateError extends Exception {
    public static final int CHECK_FAILED = 2001;
    public static final int CHECK_PARSE = 2002;
    public static final int DOWNLOAD_FAILED = 3001;
    public static final int DOWNLOAD_VERIFY = 3002;

    public final int code;

    public UpdateError(int code, String message, Throwable cause) {
        super(code + " " + message, cause);
        this.code = code;
    }
}
