/*
 * Checked IOException subclass that carries only a detail message and adds no fields or behavior.
 */
package app.jsonstream;

import java.io.IOException;

public final class d_2 extends IOException {
    public d_2(String message) {
        super(message);
    }
}
