/*
 * Single no-argument action, run through perform, returning nothing.
 */
package app.permission.dialog;

public interface Callback {

    void perform();

}
