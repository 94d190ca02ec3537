/*
 * Lists the .mxx files under the server data directory's web/package subtree and under an optional
 * dialogup directory, and writes a dump of each one inside a single hotfixInfoCollection element.
 * The constructor starts a low-priority background thread that passes every listed file to the
 * factory once in advance. dumpLocal lists the files again on every call, asks the same factory
 * for each one, and dumps it against its own root directory. close interrupts the preload thread
 * and waits a bounded time for it to end.
 */
package cg.cz.server;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Vypisuje lokální mxx soubory servru (web/package) a dialogupu do hotfixInfoCollection.
 * <p>
 * Při vytvoření se soubory na pozadí přednačtou přes mxx factory (preload).
 */
public class LocalDumper implements HotfixInfoCollectionDocument.ILocalDumper {
    /**
     * Kořenový adresář samoot servru. Odtud se při iniciaci čtu předpřipravené fily, které je třeba montovat
     */
    private final Path cgmserverDataDir;

    private final Path dialogupDir;

    private final IMxxFileFactory factory;

    private final Logger logger = LoggerFactory.getLogger(LocalDumper.class);

    private final Thread preloadJobThread;

    public LocalDumper(Path cgmserverDataDir, IMxxFileFactory factory, Path dialogupDir) {
        this.cgmserverDataDir = cgmserverDataDir;
        this.dialogupDir = dialogupDir;
        this.factory = factory;

        // All fields are assigned before start(), so the preload thread sees them set.
        preloadJobThread = new Thread(this::preloadJob, "upgrade-preload-job");
        preloadJobThread.setPriority(Thread.MIN_PRIORITY);
        preloadJobThread.start();
    }

    public void preloadJob() {
        logger.info("+preloadJob");
        try {
            preload();
        } catch (IOException e) {
            // An IOException ends the preload at that point and skips the remaining files, but
            // dumpLocal still lists and creates the files on its own.
            logger.error(String.format("preloadJob error :%s", e));
            e.printStackTrace();
        }
        logger.info("-preloadJob");
    }

    public void preload() throws IOException {
        for (File file : getServerModuleMxxFiles()) {
            logger.info(String.format("preloading cgmserver file %s", file));
            // The returned object is discarded, because only the effect of calling Create matters
            // here.
            factory.Create(file, Origin.cgmserver);
        }
        for (File file : getDialogupMxxFiles()) {
            logger.info(String.format("preloading dialogup file %s", file));
            factory.Create(file, Origin.dialogup);
        }
    }

    private Collection<File> getServerModuleMxxFiles() {
        File dir = cgmserverDataDir.resolve("web").resolve("package").toFile();
        // TrueFileFilter makes the search descend into every subdirectory, and the suffix match is
        // case-sensitive: web/package/a/b.mxx matches, but b.MXX does not.
        return FileUtils.listFiles(dir, new SuffixFileFilter(".mxx"), TrueFileFilter.INSTANCE);
    }

    private Collection<File> getDialogupMxxFiles() {
        Collection<File> result;
        if (dialogupDir != null) {
            File dir = dialogupDir.toFile();
            result = FileUtils.listFiles(dir, new SuffixFileFilter(".mxx"), TrueFileFilter.INSTANCE);
        } else {
            // A null dialogup directory gives an empty list, so both the preload loop and the dump
            // loop skip it.
            result = new ArrayList<>();
        }
        return result;
    }

    @Override
    public void dumpLocal(String scheme, String serverName, int serverPort, PrintWriter writer) throws IOException {
        Collection<File> files = getServerModuleMxxFiles();
        Collection<File> dialogupFiles = getDialogupMxxFiles();

        writer.write("<hotfixInfoCollection>");

        if (files != null) {
            for (File file : files) {
                try {
                    CachedMxxFile cachedMxxFile = factory.Create(file, Origin.cgmserver);
                    cachedMxxFile.Dump(writer, scheme, serverName, serverPort, cgmserverDataDir);
                } catch (Exception e) {
                    logger.error(String.format("Selhalo zpracování mxx souboru (cgmserver) %s kvůli chybě %s", file, e.getMessage()));
                }
            }
        }

        if (dialogupFiles != null) {
            for (File dialogupFile : dialogupFiles) {
                try {
                    CachedMxxFile cachedMxxFile = factory.Create(dialogupFile, Origin.dialogup);
                    // Dialogup files are dumped relative to dialogupDir, not the server data
                    // directory.
                    cachedMxxFile.Dump(writer, scheme, serverName, serverPort, dialogupDir);
                } catch (Exception e) {
                    logger.error(String.format("Selhalo zpracování mxx souboru (dialogup) %s kvůli chybě %s", dialogupFile, e.getMessage()));
                }
            }
        }

        // The closing tag is always written, so no files gives
        // <hotfixInfoCollection></hotfixInfoCollection>.
        writer.write("</hotfixInfoCollection>");
    }

    @Override
    public void close() {
        logger.info("+close");

        preloadJobThread.interrupt();

        try {
            if (preloadJobThread != null) {
                logger.info("terminating patientsImportBatchJobThread");
                // Waits at most five seconds, after which close returns even if the thread is
                // still running.
                preloadJobThread.join(5000);
            }
        } catch (InterruptedException e) {
            logger.error(String.format("InterruptedException in destroy of serverJobThread: %s", e.getMessage()));
        }

        logger.info("-close");
    }
}
