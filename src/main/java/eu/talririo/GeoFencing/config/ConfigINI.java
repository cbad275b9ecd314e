/*
 * Reads or writes a flat key=value text file with one entry per line; the constructor flag fixes
 * the mode once. In write mode the file is created and opened, and each setValue writes one
 * escaped line and flushes it at once. WriteEND must be called last to close the stream. In read
 * mode the whole file is loaded into memory at construction, and the typed getters look keys up in
 * it. They fall back to the caller's default on any missing, empty or unparsable value. Failures
 * are printed and swallowed, never thrown to the caller.
 */
package eu.talririo.GeoFencing.config;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import eu.talririo.GeoFencing.UTIL.PROCKI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ConfigINI {

    private final boolean write;
    InputStream fileReader;
    private String currentFile;
    private final Context kontekst;
    private OutputStream fileWriter;
    private boolean isOpen = false;
    /**
     * Holds the file's lines in read mode. It starts empty, so lookups on a write-mode instance
     * find nothing.
     */
    private String[] ini = {};

    public ConfigINI(Context context, String fPath, boolean isWrite) {
        super();
        kontekst = context;
        write = isWrite;
        // The mode is fixed here: a write-mode instance never loads lines, and a read-mode
        // instance never opens a stream.
        if (write) startWriteVals(fPath);
        else startReadVals(fPath);
    }

    private void startWriteVals(String fPath) {
        try {
            currentFile = fPath;
            File file = new File(fPath);
            // createNewFile leaves an existing file in place.
            file.createNewFile();
            PROCKI.makeFilePCReadable(kontekst, fPath);
            Uri uri = Uri.fromFile(file);
            ContentResolver cr = kontekst.getContentResolver();
            fileWriter = cr.openOutputStream(uri, "w");
            isOpen = true;
        } catch (Exception e) {
            e.printStackTrace();
            // While isOpen is false every setValue call does nothing, so a failed open yields no
            // output and no error to the caller.
            isOpen = false;
        }
    }

    public void setValue(String key, String value) {
        if (isOpen) try {
            // Embedded newlines become the two characters backslash and n, so each entry stays on
            // one line. For example, the value a<newline>b is written as key=a\nb followed by
            // CRLF. A null value throws inside the try, so that key is skipped rather than
            // written.
            fileWriter.write((key + "=" + value.replaceAll("\n", "\\\\n") + "\r\n").getBytes());
            fileWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The typed overloads convert with the wrapper's toString, e.g. true becomes "true" and 2.5
     * becomes "2.5". The matching getters parse these back.
     */
    public void setValue(String key, int value) {
        setValue(key, Integer.toString(value));
    }


    public void setValue(String key, boolean value) {
        setValue(key, Boolean.toString(value));
    }


    public void setValue(String key, double value) {
        setValue(key, Double.toString(value));
    }


    public void setValue(String key, float value) {
        setValue(key, Float.toString(value));
    }


    public void setValue(String key, long value) {
        setValue(key, Long.toString(value));
    }


    public void WriteEND() {
        if (write && isOpen) try {
            fileWriter.flush();
            fileWriter.close();

            // After closing, the file goes through unMakeFilePCReadable and then
            // makeFilePCReadable on the same path.
            PROCKI.unMakeFilePCReadable(kontekst, currentFile);
            PROCKI.makeFilePCReadable(kontekst, currentFile);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startReadVals(String fPath) {
        String newLine = "\n";
        try {
            currentFile = fPath;
            StringBuilder text = new StringBuilder();
            File file = new File(fPath);

            // A missing or unreadable file is caught here and leaves text empty, so every lookup
            // returns its default.
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = br.readLine()) != null)
                    text.append(line).append(newLine);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // readLine has already dropped the CRLF endings that setValue wrote. An empty file
            // gives a single empty line, which matches no key.
            ini = text.toString().split(newLine);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getValue(String key) {
        try {
            if (ini != null && ini.length > 0) {
                for (String k : ini) {
                    // Matching is by prefix, and the first line in file order wins; one character
                    // after the key (the '=') is then skipped. A key that begins another key
                    // therefore relies on its own line coming first, as urlIsOpen comes before
                    // urlIsOpen2 in the exported order.
                    if (k.startsWith(key))
                        return k.substring(key.length() + 1).replaceAll("\\\\n", "\n");
                }
            }
        } catch (Exception ignored) {
        }
        // An empty string means not found, and the getters treat it the same as an empty stored
        // value.
        return "";
    }

    public String getStringValue(String key, String defValue) {
        try {
            String val = getValue(key);
            // An entry written as key= with nothing after it returns defValue, so an empty string
            // cannot override a non-empty default.
            return PROCKI.stringIsNullOrEmpty(val) ? defValue : val;
        } catch (Exception ignored) {
            return defValue;
        }
    }

    public long getLongValue(String key, long defValue) {
        try {
            String val = getValue(key);
            // Parse errors, for example on "12a", throw NumberFormatException and fall back to
            // defValue.
            return PROCKI.stringIsNullOrEmpty(val) ? defValue : Long.parseLong(val);
        } catch (Exception ignored) {
            return defValue;
        }
    }

    public int getIntValue(String key, int defValue) {
        try {
            String val = getValue(key);
            return PROCKI.stringIsNullOrEmpty(val) ? defValue : Integer.parseInt(val);
        } catch (Exception ignored) {
            return defValue;
        }
    }

    public boolean getBoolValue(String key, boolean defValue) {
        try {
            String val = getValue(key);
            // Any text starting with T or t counts as true, e.g. "true" or "T". Any other
            // non-empty text, such as "yes", gives false rather than the default.
            return PROCKI.stringIsNullOrEmpty(val) ? defValue : val.toUpperCase().startsWith("T");
        } catch (Exception ignored) {
            return defValue;
        }
    }

    public float getFloatValue(String key, float defValue) {
        try {
            String val = getValue(key);
            return PROCKI.stringIsNullOrEmpty(val) ? defValue : Float.parseFloat(val);
        } catch (Exception ignored) {
            return defValue;
        }
    }

    public double getDoubleValue(String key, double defValue) {
        try {
            String val = getValue(key);
            return PROCKI.stringIsNullOrEmpty(val) ? defValue : Double.parseDouble(val);
        } catch (Exception ignored) {
            return defValue;
        }
    }


}
