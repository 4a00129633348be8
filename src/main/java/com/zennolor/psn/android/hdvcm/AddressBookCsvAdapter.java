/*
 * Reads and writes address book rows as CSV text in which every cell is wrapped in double quotes
 * and any quote inside a cell is doubled. A caller opens one file in read or write mode, calls
 * readLine() or writeLine() repeatedly, then calls close(). The two stream fields hold the open
 * file between these calls. readLine() needs a successful read-mode open first, and writeLine()
 * needs a write-mode one. Reading accepts only lines with exactly three quoted cells.
 */
package com.zennolor.psn.android.hdvcm;

import com.zennolor.psn.android.hdvcm.manager.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressBookCsvAdapter {

    public final static int MODE_READ = 1;
    public final static int MODE_WRITE = 2;

    /**
     * Matches a comma only when an even number of quotes follows it up to the end of the line, so
     * commas inside quoted cells are not treated as separators. In "x,y","z","" the comma inside
     * x,y has five quotes after it and is kept, while the comma after "x,y" has four and splits.
     */
    private final static Pattern separatingCommaPattern
        = Pattern.compile(",(?=(([^\"]*\"){2})*[^\"]*$)");
    private final static Pattern surroundingDoubleQuatationPatternBegin = Pattern.compile("^\"");
    private final static Pattern surroundingDoubleQuatationPatternEnd = Pattern.compile("\"$");
    private final static Pattern escapedDoubleQuoatationPattern = Pattern.compile("\"\"");

    private BufferedWriter mWriteFile = null;
    private BufferedReader mReadFile = null;

    /**
     * Path and file name are joined as given, so path must end with a separator. Returns false for
     * an unknown mode or when the file cannot be opened; on failure close() also closes any stream
     * this object still holds.
     */
    public boolean open(final String path, final String fileName, final int mode) {
        boolean openFlag = false;
        FileWriter fw = null;
        FileReader fr = null;
        switch (mode) {
        case MODE_READ:
            try {
                fr = new FileReader(path + fileName);
                mReadFile = new BufferedReader(fr);
                openFlag = true;
            } catch (IOException e) {
                e.printStackTrace();
                close();
            }
            break;
        case MODE_WRITE:
            try {
                fw = new FileWriter(path + fileName);
                mWriteFile = new BufferedWriter(fw);
                openFlag = true;
            } catch (IOException e) {
                e.printStackTrace();
                close();
            }
            break;
        default:
            break;
        }
        return openFlag;
    }

    /**
     * For the cells a and b"c the written line is "a","b""c" followed by CRLF. Returns false only
     * when the writer throws an IOException.
     */
    public boolean writeLine(final String[] column) {
        boolean isOk = false;
        try {
            StringBuffer lineBuffer = new StringBuffer();
            for (String str : column) {
                str = str.replaceAll("\"", "\"\"");
                lineBuffer.append("\"");
                lineBuffer.append(str);
                lineBuffer.append("\",");
            }
            // Drop the trailing comma and add newline code
            mWriteFile.write(lineBuffer.substring(0, lineBuffer.length() - 1) + "\r\n");
            isOk = true;
        } catch (IOException e) {
            Log.e("AddressBookCsvAdapter wireLine() err");
            e.printStackTrace();
        }
        return isOk;
    }

    /**
     * Returns null at end of file and a one-element array holding an empty string when the line is
     * malformed or reading fails. Otherwise it returns the three unquoted cells, so callers can
     * tell errors from data by the array length.
     */
    public String[] readLine() {
        String[] errorStatus = new String[1];
        errorStatus[0] = "";
        String[] line = null;
        try {
            line = null;
            String readLine = mReadFile.readLine();
            if (readLine == null) {
                return null;
            }

            // Matching pattern
            line = separatingCommaPattern.split(readLine, -1);
            if (line.length != 3) {
                return errorStatus;
            }

            // Check instance
            String[] result = new String[line.length];
            for (int i = 0, end = line.length; i < end; i++) {

                String tmp = line[i].trim();
                Matcher m1st = surroundingDoubleQuatationPatternBegin.matcher(tmp);

                // Remove the first double quotation mark surrounding a cell
                if (m1st.find() == false) {
                    return errorStatus;
                }
                tmp = m1st.replaceAll("");

                // Remove the last double quotation mark surrounding a cell
                Matcher m2nd = surroundingDoubleQuatationPatternEnd.matcher(tmp);
                if (m2nd.find() == false) {
                    return errorStatus;
                }
                tmp = m2nd.replaceAll("");

                // Remove escaped double quotation marks
                Matcher m3rd = escapedDoubleQuoatationPattern.matcher(tmp);
                // Once every doubled quote is removed, any quote left over is a lone quote inside
                // the cell, which makes the line invalid.
                tmp = m3rd.replaceAll("");

                // Check double quotation
                if (tmp.indexOf("\"") != -1) {
                    return errorStatus;
                }

                // Replace escaped double quotation mark
                tmp = m3rd.replaceAll("\"");
                result[i] = tmp;

            }
            line = result;
        } catch (IOException e) {
            Log.w("AddressBookCsvAdapter#readLine() error");
            e.printStackTrace();
            line = errorStatus;
        }
        return line;
    }

    /**
     * Returns true when nothing is open. Each field is cleared, so a later open() starts from an
     * empty state.
     */
    public boolean close() {
        boolean isOk = true;
        try {
            if (mWriteFile != null) {
                mWriteFile.close();
                mWriteFile = null;
            }
            if (mReadFile != null) {
                mReadFile.close();
                mReadFile = null;
            }
        } catch (IOException e) {
            Log.w("AddressBookCsvAdapter#close() Error");
            e.printStackTrace();
            isOk = false;
        }
        return isOk;
    }

}
