/*
 * Returns one CachedMxxFile per File, building it on the first request and serving the stored
 * object after that.
 */
package cg.cz.server;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Mxx factory: každý soubor přečte jednou a dál vrací uložený CachedMxxFile.
 */
public class MxxFileFactory implements IMxxFileFactory {
    private final Map<File, CachedMxxFile> files = new ConcurrentHashMap<>();

    @Override
    public CachedMxxFile Create(File file, Origin origin) throws IOException {
        // Keyed by File alone, so a later call with another origin gets the entry and origin from
        // the first call.
        CachedMxxFile cachedMxxFile = files.get(file);
        if (cachedMxxFile == null) {
            cachedMxxFile = new CachedMxxFile(file, origin);
            files.put(file, cachedMxxFile);
        }
        return cachedMxxFile;
    }
}
