/*
 * Compares per-class metrics from two CSV files, a base and a PR version, and reports notable
 * changes. Both files are parsed into rows of eight text slots: short name, six metrics, full
 * name. Each PR row is matched to base rows by full class name. Matched pairs go to Judgement,
 * which reports only metrics whose change passes a threshold, and unmatched PR rows are listed in
 * full by write. Both methods append to one shared buffer, which main saves to a file and prints
 * once all rows are done.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Objects;

public class CompareMetrics {
    /**
     * Shared output buffer filled by Judgement and write; it is only read after the PR loop ends,
     * so the report lists classes in PR file order.
     */
    private static StringBuilder result = new StringBuilder();

    public static void main(String[] args) {
        if(args.length < 2) {
            System.out.println("Use : CompareMetrics <base_metrics.csv> <pr_metrics.csv>");
            return;
        }

        String baseFile = args[0];
        String prFile = args[1];

        // Each entry holds slot 0 short name, slots 1 to 6 CBO, WMC, DIT, NOC, RFC and LCOM as
        // text, and slot 7 full name; Judgement and write depend on these indexes.
        ArrayList<String[]> metrics_Base = new ArrayList<String[]>();
        ArrayList<String[]> metrics_Pr = new ArrayList<String[]>();

        try(BufferedReader reader_Base = new BufferedReader(new FileReader(baseFile));
            BufferedReader reader_Pr = new BufferedReader(new FileReader(prFile))){
            // init result
            result.append("");

            String line_Base;
            int i = 0;
            // read each metrics_base
            while((line_Base = reader_Base.readLine()) != null) {
                // A plain comma split needs at least 13 columns per row. A shorter row throws,
                // which the catch below prints before exiting with status 1, and no result file is written.
                String[] metric_Base = line_Base.split(",");
                // The report shows the last dot-separated part of column 1, so "a.b.Foo" becomes "Foo";
                // rows are matched on the full name kept in slot 7.
                String[] names_Base = metric_Base[1].split("\\.");
                String name_Base = names_Base[names_Base.length - 1];

                metrics_Base.add(new String[8]);
                metrics_Base.get(i)[0] = name_Base;// class name
                metrics_Base.get(i)[1] = metric_Base[3]; // CBO
                metrics_Base.get(i)[2] = metric_Base[7]; // WMC
                metrics_Base.get(i)[3] = metric_Base[8]; // DIT
                metrics_Base.get(i)[4] = metric_Base[9]; // NOC
                metrics_Base.get(i)[5] = metric_Base[10]; // RFC
                metrics_Base.get(i)[6] = metric_Base[12]; // LCOM
                metrics_Base.get(i)[7] = metric_Base[1]; // full class name
                i++;
            }

            String line_Pr;
            i = 0;
            // read each metrics_pr
            while((line_Pr = reader_Pr.readLine()) != null) {
                // Same layout and column rules as the base rows above.
                String[] metric_Pr = line_Pr.split(",");
                String[] names_Pr = metric_Pr[1].split("\\.");
                String name_Pr = names_Pr[names_Pr.length - 1];

                metrics_Pr.add(new String[8]);
                metrics_Pr.get(i)[0] = name_Pr;// class name
                metrics_Pr.get(i)[1] = metric_Pr[3]; // CBO
                metrics_Pr.get(i)[2] = metric_Pr[7]; // WMC
                metrics_Pr.get(i)[3] = metric_Pr[8]; // DIT
                metrics_Pr.get(i)[4] = metric_Pr[9]; // NOC
                metrics_Pr.get(i)[5] = metric_Pr[10]; // RFC
                metrics_Pr.get(i)[6] = metric_Pr[12]; // LCOM
                metrics_Pr.get(i)[7] = metric_Pr[1]; // full class name
                i++;
            }

            for (String[] Pr : metrics_Pr) {
                // A row whose short name is "class", such as a header with "class" in column 1, is
                // skipped.
                if (Objects.equals(Pr[0], "class")) {
                    continue;
                }
                boolean isNewClass = true;
                // The loop does not stop at a match, so if the base file holds the same full name
                // twice, Judgement runs once per copy.
                for (String[] Base : metrics_Base) {
                    if (Objects.equals(Pr[7], Base[7])) {
                        Judgement(Pr, Base);
                        isNewClass = false;
                    }

                }
                // No base row shares this full name, so the class is reported with its raw values
                // only.
                if (isNewClass) {
                    write(Pr);
                }
            }

            // write to file
            try (PrintWriter writer = new PrintWriter("metrics_comparison_result.txt")) {
                writer.write(result.toString());
            }

            System.out.println(result);
        } catch(Exception e) {
            // A missing file, short row or non-numeric metric lands here, and the process exits
            // with status 1.
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Parses slots 1 to 6 of both rows as doubles, leaving index 0 unused; a non-numeric value
     * throws NumberFormatException up to main's catch.
     */
    private static void Judgement(String[] pr, String[] base) {
        double[] p = new double[7];
        double[] b = new double[7];
        for(int i = 1; i< 7; i++){
            p[i] = Double.parseDouble(pr[i]);
        }
        for(int i = 1; i< 7; i++){
            b[i] = Double.parseDouble(base[i]);
        }

        // Threshold
        if (Math.abs(p[1] - b[1]) > 9 || Math.abs(p[2] - b[2]) > 9  || Math.abs(p[5] - b[5]) > 9 || Math.abs(p[3] - b[3]) > 1 || Math.abs(p[4] - b[4]) > 1 || Math.abs(p[6] - b[6]) > 0.1 ) {
            result.append(String.format("class : %s \n", pr[0]));
            if (Math.abs(p[1] - b[1]) > 9) {
                // The delta prints via Double.toString, so 5 -> 15 shows as "(10.0)", while the
                // two values keep their CSV text.
                result.append(String.format("CBO : %s -> %s | (%s) \n", base[1], pr[1], p[1]-b[1]));
            }
            if (Math.abs(p[2] - b[2]) > 9) {
                result.append(String.format("WMC : %s -> %s | (%s) \n", base[2], pr[2], p[2]-b[2]));
            }
            if (Math.abs(p[5] - b[5]) > 9) {
                result.append(String.format("RFC : %s -> %s | (%s) \n", base[5], pr[5], p[5]-b[5]));
            }
            if (Math.abs(p[3] - b[3]) > 1) {
                result.append(String.format("DIT : %s -> %s | (%s) \n", base[3], pr[3], p[3]-b[3]));
            }
            if (Math.abs(p[4] - b[4]) > 1) {
                result.append(String.format("NOC : %s -> %s | (%s) \n", base[4], pr[4], p[4]-b[4]));
            }
            if (Math.abs(p[6] - b[6]) > 0.1) {
                result.append(String.format("LCOM : %s -> %s | (%s) \n", base[6], pr[6], p[6]-b[6]));
            }
            result.append("\n");
        }
    }

    /**
     * Prints slot text unparsed, so non-numeric values pass through here without throwing, in the
     * same metric order Judgement uses.
     */
    private static void write(String[] pr) {
        result.append(String.format("class : %s \n", pr[0]));
        result.append(String.format("CBO : %s \n", pr[1]));
        result.append(String.format("WMC : %s \n", pr[2]));
        result.append(String.format("RFC : %s \n", pr[5]));
        result.append(String.format("DIT : %s \n", pr[3]));
        result.append(String.format("NOC : %s \n", pr[4]));
        result.append(String.format("LCOM : %s \n", pr[6]));

        result.append("\n");
    }
}
