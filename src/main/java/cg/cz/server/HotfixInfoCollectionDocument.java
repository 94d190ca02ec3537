/*
 * Declares the contract for writing the local part of a hotfixInfoCollection document.
 */
package cg.cz.server;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Dokument hotfixInfoCollection; jeho lokální část vypisuje ILocalDumper.
 */
public class HotfixInfoCollectionDocument {
    public interface ILocalDumper extends AutoCloseable {
        void dumpLocal(String scheme, String serverName, int serverPort, PrintWriter writer) throws IOException;

        /**
         * Redeclared without a throws clause so callers need not catch Exception.
         */
        @Override
        void close();
    }
}
