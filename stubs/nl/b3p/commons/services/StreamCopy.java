// Stand-in for b3p-commons' StreamCopy, which no package registry serves: only what ShapeParser calls.
package nl.b3p.commons.services;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamCopy {

    /**
     * Copies until the input ends. Neither stream is closed.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
