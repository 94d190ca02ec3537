/*
 * Builds a temporary data tree with two web/package mxx files, a non-mxx file and a separate
 * dialogup tree. It then checks what LocalDumper writes for them: element content and order, one
 * factory call per file, empty input, and a failing factory.
 */
package cg.cz.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocalDumperTest {
    /**
     * Matches the scheme, host and port that dump passes, so each expected URL is this prefix plus
     * a relative path.
     */
    private static final String URL = "http://localhost:8080/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Path data;

    private Path dialogup;

    @Before
    public void files() throws IOException {
        data = folder.newFolder("data").toPath();
        dialogup = folder.newFolder("dialogup").toPath();
        write(data.resolve("web/package/a.mxx"), "hello\n");
        write(data.resolve("web/package/sub/b.mxx"), "bb");
        // Not an mxx file, so the tests expect it to be left out.
        write(data.resolve("web/package/notes.txt"), "x");
        write(dialogup.resolve("sub/d.mxx"), "ddd");
    }

    @Test
    public void dumpsServerFilesThenDialogupFiles() throws IOException {
        String out = dump(new LocalDumper(data, new MxxFileFactory(), dialogup));
        // Sizes are byte counts of the written text: "hello\n" is 6, "bb" is 2 and "ddd" is 3.
        String a = "<hotfixInfo origin=\"cgmserver\" url=\"" + URL + "web/package/a.mxx\" size=\"6\" md5=\"b1946ac92492d2347c6235b4d2611184\"/>";
        String b = "<hotfixInfo origin=\"cgmserver\" url=\"" + URL + "web/package/sub/b.mxx\" size=\"2\" md5=\"21ad0bd836b90d08f4cf640b4c298e7c\"/>";
        // The dialogup URL is relative to the dialogup directory, not to data.
        String d = "<hotfixInfo origin=\"dialogup\" url=\"" + URL + "sub/d.mxx\" size=\"3\" md5=\"77963b7a931377ad4ab5ad6a9cd718aa\"/>";
        // Only the dialogup element is pinned to the end; the two server elements may come in
        // either order.
        assertTrue(out, out.startsWith("<hotfixInfoCollection>") && out.endsWith(d + "</hotfixInfoCollection>"));
        assertTrue(out, out.contains(a) && out.contains(b));
        // Exactly three elements, so notes.txt produced none.
        assertEquals(out, 3, out.split("<hotfixInfo ").length - 1);
    }

    @Test
    public void preloadPassesEachFileThroughTheFactoryOnce() throws IOException {
        MxxFileFactory factory = new MxxFileFactory();
        List<String> created = new CopyOnWriteArrayList<>();
        LocalDumper dumper = new LocalDumper(data, (file, origin) -> {
            created.add(origin + " " + file.getName());
            return factory.Create(file, origin);
        }, dialogup);
        // All three factory calls are expected before any dump, so closing right away must already
        // show them.
        dumper.close();
        // Sorted because the order of factory calls is not checked.
        created.sort(null);
        assertEquals(List.of("cgmserver a.mxx", "cgmserver b.mxx", "dialogup d.mxx"), created);
        // After a.mxx is rewritten, the dump must still show the old size and hash, so the cached
        // entry is reused.
        write(data.resolve("web/package/a.mxx"), "changed");
        assertTrue(dump(dumper).contains("size=\"6\" md5=\"b1946ac92492d2347c6235b4d2611184\""));
    }

    @Test
    public void noFilesGiveAnEmptyCollection() throws IOException {
        // A null dialogup directory is accepted, and an empty data directory yields only the
        // wrapper tags.
        String out = dump(new LocalDumper(folder.newFolder("empty").toPath(), new MxxFileFactory(), null));
        assertEquals("<hotfixInfoCollection></hotfixInfoCollection>", out);
    }

    @Test
    public void failingFileIsSkipped() throws IOException {
        MxxFileFactory factory = new MxxFileFactory();
        String out = dump(new LocalDumper(data, (file, origin) -> {
            if (file.getName().equals("a.mxx")) {
                throw new IOException("broken");
            }
            return factory.Create(file, origin);
        }, dialogup));
        // An IOException from the factory for a.mxx must drop only that file.
        assertTrue(out, !out.contains("a.mxx") && out.contains("sub/b.mxx") && out.contains("sub/d.mxx"));
    }

    private static void write(Path path, String content) throws IOException {
        FileUtils.writeStringToFile(path.toFile(), content, StandardCharsets.UTF_8);
    }

    private static String dump(LocalDumper dumper) throws IOException {
        StringWriter out = new StringWriter();
        dumper.dumpLocal("http", "localhost", 8080, new PrintWriter(out));
        // Each dump closes the dumper afterwards; the preload test also dumps after an earlier
        // close.
        dumper.close();
        return out.toString();
    }
}
