package nl.b3p.pzh.rwbp.export;

import java.io.File;
import java.util.UUID;

public class ExportConfigServlet {

    /**
     * Returns prefix + a part unique to each call + extension, led by the working directory (the
     * temporary directory of the JVM) when includePath is true.
     */
    public static String uniqueName(String prefix, String extension, boolean includePath) {
        String name = prefix + UUID.randomUUID().toString() + extension;
        if (includePath) {
            return new File(System.getProperty("java.io.tmpdir")).getAbsolutePath() + name;
        }
        return name;
    }
}
