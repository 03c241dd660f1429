/*
 * Gives access to a grid version's data files, either opened for random access or located as a
 * File.
 */
package ixratix;

import java.io.File;
import java.io.RandomAccessFile;

public interface CoordFileProvider {
    RandomAccessFile openFile(GridVersion version, String name, String ext);

    File locateFile(GridVersion version, String name);
}
