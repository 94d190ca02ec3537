/*
 * Hashes and measures one mxx file when it is built, then writes it as a single hotfixInfo element
 * whose URL path is the file's location relative to a given directory.
 */
package cg.cz.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Path;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mxx soubor přečtený jednou při vytvoření: drží jeho velikost a MD5 a vypisuje ho jako hotfixInfo.
 */
public class CachedMxxFile {
    private final File file;

    private final Origin origin;

    private final long size;

    private final String md5;

    private final Logger logger = LoggerFactory.getLogger(CachedMxxFile.class);

    public CachedMxxFile(File file, Origin origin) throws IOException {
        this.file = file;
        this.origin = origin;
        // Size and MD5 are taken once here, so later changes to the file never show in Dump.
        try (InputStream in = new FileInputStream(file)) {
            md5 = DigestUtils.md5Hex(in);
        }
        size = file.length();
        logger.debug(String.format("read %s (%d bytes)", file, size));
    }

    public void Dump(PrintWriter writer, String scheme, String serverName, int serverPort, Path dir) {
        // dir must contain the file. For example, dir data and file data/web/package/a.mxx give
        // web/package/a.mxx, with separators turned into '/' for the URL.
        String path = dir.relativize(file.toPath()).toString().replace(File.separatorChar, '/');
        writer.write(String.format("<hotfixInfo origin=\"%s\" url=\"%s://%s:%d/%s\" size=\"%d\" md5=\"%s\"/>",
                origin, scheme, serverName, serverPort, path, size, md5));
    }
}
