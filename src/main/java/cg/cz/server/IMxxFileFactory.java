package cg.cz.server;

import java.io.File;
import java.io.IOException;

/**
 * Vytváří CachedMxxFile pro mxx soubor daného původu.
 */
public interface IMxxFileFactory {
    /**
     * Throws IOException when the file cannot be opened or read.
     */
    CachedMxxFile Create(File file, Origin origin) throws IOException;
}
