package ms.imfusion.utils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ms.imfusion.model.MSFile;

/**
 * Lists a folder of local storage for the file chooser.
 */
public class FileChooser {

    private static final Comparator<MSFile> BY_NAME = new Comparator<MSFile>() {
        @Override
        public int compare(MSFile a, MSFile b) {
            return a.getName().compareToIgnoreCase(b.getName());
        }
    };

    /**
     * The rows for one folder: first a "Parent Directory" row pointing at its parent (when it has
     * one), then its sub-folders, then its files, each group by name. Hidden entries (names
     * starting with a dot) are left out. An unreadable folder gives only the parent row.
     */
    public ArrayList<MSFile> getCurrentList(File dir) {
        ArrayList<MSFile> folders = new ArrayList<MSFile>();
        ArrayList<MSFile> files = new ArrayList<MSFile>();
        File[] entries = dir.listFiles();
        if (entries != null) {
            for (File entry : entries) {
                if (entry.getName().startsWith(".")) {
                    continue;
                }
                if (entry.isDirectory()) {
                    folders.add(new MSFile(entry.getName(), "Folder", entry.getAbsolutePath(), "folder", "0",
                            entry.lastModified()));
                } else {
                    String length = String.valueOf(entry.length());
                    files.add(new MSFile(entry.getName(), getFileSize(length), entry.getAbsolutePath(), "file",
                            length, entry.lastModified()));
                }
            }
        }
        Collections.sort(folders, BY_NAME);
        Collections.sort(files, BY_NAME);

        ArrayList<MSFile> list = new ArrayList<MSFile>();
        File parent = dir.getParentFile();
        if (parent != null) {
            list.add(new MSFile("..", "Parent Directory", parent.getAbsolutePath(), "Parent Directory", "0",
                    parent.lastModified()));
        }
        list.addAll(folders);
        list.addAll(files);
        return list;
    }

    /**
     * A size in bytes, given as text, in the form shown to the user: "1 KB" at least, then KB up to
     * a megabyte and MB above, with up to two decimals. Null for an empty or unreadable size.
     */
    public static String getFileSize(String size) {
        if (size == null || size.trim().isEmpty()) {
            return null;
        }
        long bytes;
        try {
            bytes = Long.parseLong(size.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        if (bytes < 1024) {
            return "1 KB";
        }
        DecimalFormat format = new DecimalFormat("#.##");
        double kiloBytes = bytes / 1024.0;
        if (kiloBytes < 1024) {
            return format.format(kiloBytes) + " KB";
        }
        return format.format(kiloBytes / 1024.0) + " MB";
    }
}
