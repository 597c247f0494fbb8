/*
 * Runs CompareMetrics in a separate JVM inside a fresh temporary folder, feeding it base.csv and
 * pr.csv and checking both its standard output and the metrics_comparison_result.txt it writes
 * there. The helpers build rows, write both files, start the process, assert its exit status and
 * return what it printed. The tests cover changes filtered by size, a class only in the PR file, a
 * missing argument and a row that is too short.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts CompareMetrics as users do, in its own JVM and working folder, since it writes its
 * result there and keeps its report in a static buffer.
 */
public class CompareMetricsTest {
    /**
     * Thirteen columns; row fills them in this same order.
     */
    private static final String HEADER = "file,class,type,cbo,c4,c5,c6,wmc,dit,noc,rfc,c11,lcom";

    @TempDir
    Path dir;

    private static String row(String name, String cbo, String wmc, String dit, String noc, String rfc, String lcom) {
        // The c4, c5, c6 and c11 columns are always "0", so only the six named metrics differ
        // between rows.
        return String.join(",", "F.java", name, "class", cbo, "0", "0", "0", wmc, dit, noc, rfc, "0", lcom);
    }

    private String run(int status, String... args) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        command.add("-cp");
        // Points the child JVM at the classpath entry that holds the compiled CompareMetrics, so
        // it runs the same build as the test.
        command.add(new File(CompareMetrics.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
        command.add("CompareMetrics");
        command.addAll(List.of(args));
        // Standard error is discarded so the returned text holds only standard output.
        Process process = new ProcessBuilder(command).directory(dir.toFile())
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Reads all output before waitFor so the child cannot stall on a full pipe.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(status, process.waitFor());
        return out;
    }

    private String compare(int status, List<String> base, List<String> pr) throws Exception {
        Files.write(dir.resolve("base.csv"), base);
        Files.write(dir.resolve("pr.csv"), pr);
        return run(status, "base.csv", "pr.csv");
    }

    private String resultFile() throws Exception {
        return Files.readString(dir.resolve("metrics_comparison_result.txt"));
    }

    @Test
    void reportsOnlyMetricsPastTheirThresholds() throws Exception {
        // Steady moves by 9 in CBO, WMC and RFC, by 1 in DIT and NOC and by 0.1 in LCOM, and none
        // of that is reported, while Moved's changes of 10, -15, 27 and 2 are.
        String out = compare(0,
                List.of(HEADER, row("a.Steady", "10", "30", "1", "1", "40", "0"), row("a.Moved", "1", "20", "1", "0", "3", "0.2")),
                List.of(HEADER, row("a.Steady", "1", "39", "2", "2", "31", "0.1"), row("a.Moved", "11", "5", "3", "0", "30", "0.2")));
        String expected = "class : Moved \nCBO : 1 -> 11 | (10.0) \nWMC : 20 -> 5 | (-15.0) \n"
                + "RFC : 3 -> 30 | (27.0) \nDIT : 1 -> 3 | (2.0) \n\n";
        assertEquals(expected, resultFile());
        // The printed report matches the file, followed by one line separator.
        assertEquals(expected + System.lineSeparator(), out);
    }

    @Test
    void reportsNewClassWithAllMetrics() throws Exception {
        String out = compare(0,
                List.of(HEADER, row("a.Old", "1", "2", "1", "0", "3", "0.5")),
                List.of(HEADER, row("a.Old", "1", "2", "1", "0", "3", "0.5"), row("p.Fresh", "3", "4", "1", "0", "5", "0.7")));
        // A class only in the PR file lists all six PR values with no arrow, while the unchanged
        // Old is left out.
        String expected = "class : Fresh \nCBO : 3 \nWMC : 4 \nRFC : 5 \nDIT : 1 \nNOC : 0 \nLCOM : 0.7 \n\n";
        assertEquals(expected, resultFile());
        assertEquals(expected + System.lineSeparator(), out);
    }

    @Test
    void printsUsageWithoutTwoFiles() throws Exception {
        assertEquals("Use : CompareMetrics <base_metrics.csv> <pr_metrics.csv>" + System.lineSeparator(), run(0, "base.csv"));
        assertFalse(Files.exists(dir.resolve("metrics_comparison_result.txt")));
    }

    @Test
    void shortRowLeavesNoResultFile() throws Exception {
        // The row has twelve fields against the header's thirteen, and the run ends with status 1,
        // prints nothing and writes no file.
        String out = compare(1, List.of(HEADER, "F.java,a.Cut,class,1,0,0,0,2,1,0,3,0"), List.of(HEADER));
        assertEquals("", out);
        assertFalse(Files.exists(dir.resolve("metrics_comparison_result.txt")));
    }
}
