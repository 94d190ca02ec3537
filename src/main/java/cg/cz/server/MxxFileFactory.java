package cg.cz.server;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mxx factory: každý soubor přečte jednou a dál vrací uložený CachedMxxFile.
 */
public class MxxFileFactory implements IMxxFileFactory {
    private final Map<File, CachedMxxFile> files = new ConcurrentHashMap<>();

    private final Logger logger = LoggerFactory.getLogger(MxxFileFactory.class);

    @Override
    public CachedMxxFile Create(File file, Origin origin) throws IOException {
        CachedMxxFile cachedMxxFile = files.get(file);
        if (cachedMxxFile == null) {
            logger.debug(String.format("creating %s file %s", origin, file));
            cachedMxxFile = new CachedMxxFile(file, origin);
            files.put(file, cachedMxxFile);
        }
        return cachedMxxFile;
    }
}
