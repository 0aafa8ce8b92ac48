/*
 * Orders File objects by last-modified time, newest first, through the raw Comparator interface,
 * casting both arguments to File.
 */
package videodownloader.photodownloader.media;

import java.io.File;
import java.util.Comparator;

class FileComparator implements Comparator {
    FileComparator() {
    }

    public int compare(Object o1, Object o2) {
        return compareFiles((File) o1, (File) o2);
    }

    // newest file first
    public int compareFiles(File f1, File f2) {
        return Long.compare(f2.lastModified(), f1.lastModified());
    }
}
