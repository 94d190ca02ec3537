import java.io.PrintWriter;
import java.nio.file.Path;

import cg.cz.server.LocalDumper;
import cg.cz.server.MxxFileFactory;

/**
 * Příklad spuštění: hraje roli servru a vypíše hotfixInfoCollection datového adresáře na stdout.
 * <p>
 * DumpLocal &lt;cgmserverDataDir&gt; [dialogupDir]
 */
public class DumpLocal {
    public static void main(String[] args) throws Exception {
        // The second argument is optional. Without it, null is passed as the dialogup directory.
        Path dialogupDir = args.length > 1 ? Path.of(args[1]) : null;
        LocalDumper dumper = new LocalDumper(Path.of(args[0]), new MxxFileFactory(), dialogupDir);
        PrintWriter writer = new PrintWriter(System.out);
        dumper.dumpLocal("http", "localhost", 8080, writer);
        writer.println();
        // A PrintWriter built on System.out does not flush by itself, so nothing reaches stdout
        // before this call.
        writer.flush();
        dumper.close();
    }
}
