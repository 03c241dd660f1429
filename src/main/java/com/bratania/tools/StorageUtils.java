/*
 * Discovers storage volumes from /proc/mounts and the Android Environment state, then picks one by
 * its number. listVolumes builds the list with the primary external storage path first and numbers
 * the other qualifying mounts from 1 in the order they appear. findVolume searches such a list and
 * may rewrite a volume's path in place.
 */
package com.bratania.tools;

import android.os.Environment;
import android.util.Log;

import app.files.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

public class StorageUtils {
	
	public static class StorageVolume {
		public String path;
		public boolean removable;
		public boolean readOnly;
		public int number = -1;  // Un numero para identificar mas facilmente cada volumen (incr. empezando en 1).
								 // El volumen interno no lo tiene.
		
		StorageVolume(String path, boolean removable, boolean readOnly, int number) {
			this.path = path;
			this.removable = removable;
			this.readOnly = readOnly;
			this.number = number;
		}
	}
	
	/**
	 * Returns the first non-removable volume with the given number whose readOnly flag differs
	 * from the argument and whose path, or its /storage/sdcardN fallback, can be listed. A number
	 * of zero or less returns null at once, which excludes the internal volume's -1. A volume
	 * whose two paths both fail is skipped, while any exception ends the search with null.
	 */
	public static StorageVolume findVolume(List<StorageVolume> volumes, int number, boolean readOnly) {
		if (number<=0) return null;
		for (StorageVolume volume : volumes) {
			if (volume.removable) continue;  // La necesitamos no removible
			if (volume.readOnly == readOnly) continue;  // Ha de cumplir si es o no readonly
			if (volume.number == number) {
				try {
					if (new File(volume.path).list() == null) {
						// Si la ruta no se puede listar, se prueba con /storage/sdcardN
						String removePathStorage = "/storage/sdcard" + String.valueOf(volume.number);
						// On success this changes the path of the object inside the caller's list,
						// so later lookups see the fallback path.
						if (new File(removePathStorage).list() == null)
							volume = null;
						else
							volume.path = removePathStorage;
					}
					if (volume != null)
						return volume;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return null;
	}
	
	/**
	 * Only lines containing vfat or /mnt are considered, read as device, mount path, file-system
	 * type and options, and a path already added is skipped. If reading or tokenizing fails, the
	 * volumes found so far are returned without the forced internal entry.
	 */
	public static List<StorageVolume> listVolumes() {

		ArrayList<StorageVolume> volumes = new ArrayList<StorageVolume>();
		String internalPath = Environment.getExternalStorageDirectory().getPath();
		boolean internalRemovable = Environment.isExternalStorageRemovable();
		int volumeNumber = 1;  // Esta numeracion solo empieza a contar por las extended
		
		String externalStorageState = Environment.getExternalStorageState();
		boolean externalMounted = (externalStorageState.equals(Environment.MEDIA_MOUNTED) || externalStorageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY));
		boolean externalReadOnly = externalStorageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
		
		HashSet<String> mountedPaths = new HashSet<String>();
		BufferedReader procMountsReader = null;
		try {
			procMountsReader = new BufferedReader(new FileReader("/proc/mounts"));
			Log.d("StorageUtils", "/proc/mounts");
			String line;
			while ((line = procMountsReader.readLine()) != null) {
				Log.d("StorageUtils", line);
				if (line.contains("vfat") || line.contains("/mnt")) {
					StringTokenizer st = new StringTokenizer(line, " ");
					st.nextToken();  // device
					String path = st.nextToken();
					if (mountedPaths.contains(path))
						continue;

					st.nextToken();
					String mountOptions = st.nextToken();
					// Read-only needs an exact ro entry among the comma-separated options, so
					// ro,relatime gives true and rw,nosuid gives false.
					boolean readOnly = Arrays.asList(mountOptions.split(",")).contains("ro");
					if (path.equals(internalPath)) {
						mountedPaths.add(internalPath);
						// The internal volume goes to the front with number -1 and removable set
						// to the negation of isExternalStorageRemovable.
						volumes.add(0, new StorageVolume(internalPath, !internalRemovable, readOnly, -1));
					} else if (line.contains("/mnt/media_rw/") && line.contains("/storage/")) {
						mountedPaths.add(path);
						volumes.add(new StorageVolume(path, false, readOnly, volumeNumber++));
					} else if (line.contains("/dev/block/vold") && !line.contains("/mnt/secure") && !line.contains("/mnt/asec") && !line.contains("/mnt/obb") 
							&& !line.contains("/dev/mapper") && !line.contains("tmpfs")) {
						mountedPaths.add(path);
						volumes.add(new StorageVolume(path, false, readOnly, volumeNumber++));
					}
				}
			}
			// When /proc/mounts lacked the internal path, the entry is still added, but only if
			// the state is mounted or mounted read-only, and its read-only flag comes from that
			// state.
			if (!mountedPaths.contains(internalPath) && externalMounted)  // Si no se monto la interna, la ponemos a la fuerza siempre que no haya un estado de no montado.
				volumes.add(0, new StorageVolume(internalPath, !internalRemovable, externalReadOnly, -1));

			return volumes;
		} catch(FileNotFoundException e) {
			e.printStackTrace();
			return volumes;
		} catch(IOException e) {
			e.printStackTrace();
			return volumes;
		} catch(Exception e) {
			e.printStackTrace();
			return volumes;
		}
		finally {
			FileUtils.closeQuietly(procMountsReader);
		}
    }
}
