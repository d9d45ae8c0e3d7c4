/*
 * Standalone generator that writes an Android dimens.xml resource file in the working directory,
 * replacing any existing content. It writes three blocks of entries: dp from -10 to 600, the same
 * range again with a "v" suffix, and sp from 8 to 40. With per at 1, each value equals its number.
 */
package tools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;

public class BuildDimensTool {

    private static final float CUR_DPI = 360;
    private static final float DPI_560 = 560;
    private static final float DPI_420 = 420;
    private static final float DPI_320 = 320;
    private static final float DPI_360 = 360;

    /**
     * Prints up to two decimals and none for whole numbers, so with per at 1 values read as 12
     * rather than 12.00.
     */
    private static DecimalFormat decimalFormat_value = new DecimalFormat("###,###,###.##");

    /**
     * Prints no decimals; its grouping never shows, since every number written stays below 1000.
     */
    private static DecimalFormat decimalFormat_key = new DecimalFormat("###,###,###");

    public static void main(String... args) {
        try {
            float per = 1;
            File file = new File("dimens.xml");

            // if file doesnt exists, then create it
            if (!file.exists()) {
                file.createNewFile();
            }
            FileWriter fileWritter = new FileWriter(file.getName());
            BufferedWriter bufferWritter = new BufferedWriter(fileWritter);

            bufferWritter.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
            bufferWritter.write("<resources>\n");
            bufferWritter.write("\n");
            bufferWritter.write("    <!-- dp horizontal-->\n");
            // Float steps of 1 stay exact at these sizes, giving 611 entries. Negative values take
            // a "dpn" prefix with the absolute value, so -3 becomes dpn3 holding -3dp, while 12
            // becomes dp12 holding 12dp.
            for (float i = -10; i <= 600; i += 1) {
                if (i < 0) {
                    bufferWritter.write("    <dimen name=\"dpn" + decimalFormat_key.format(Math.abs(i)) + "\">" + decimalFormat_value.format(i * per) + "dp</dimen>\n");
                } else {
                    bufferWritter.write("    <dimen name=\"dp" + decimalFormat_key.format(i) + "\">" + decimalFormat_value.format(i * per) + "dp</dimen>\n");
                }
            }
            bufferWritter.write("\n");
            bufferWritter.write("    <!-- dp vertical-->\n");
            for (float i = -10; i <= 600; i += 1) {
                if (i < 0) {
                    bufferWritter.write("    <dimen name=\"dpn" + decimalFormat_key.format(Math.abs(i)) + "v\">" + decimalFormat_value.format(i * per) + "dp</dimen>\n");
                } else {
                    // Vertical names end in "v", such as dp12v, so they do not clash with the
                    // horizontal block.
                    bufferWritter.write("    <dimen name=\"dp" + decimalFormat_key.format(i) + "v\">" + decimalFormat_value.format(i * per) + "dp</dimen>\n");
                }
            }
            bufferWritter.write("\n");
            bufferWritter.write("    <!-- sp -->\n");
            for (float i = 8; i <= 40; i += 1) {
                bufferWritter.write("    <dimen name=\"sp" + decimalFormat_key.format(i) +
                        "\">" + decimalFormat_value.format(i * per) + "sp</dimen>\n");
            }

            bufferWritter.write("\n");
            bufferWritter.write("</resources>\n");
            bufferWritter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
