/*
 * Checked exception that takes no arguments and always carries the fixed message "user cancel
 * connection".
 */
package app.net.helper;

public class UserCancelException extends Exception{

    public UserCancelException() {
        super("user cancel connection");
    }
}
