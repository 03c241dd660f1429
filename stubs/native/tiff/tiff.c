/*
 * JNI replacement for the app's bundled "tiff" library: the app only loads it before
 * "tiffdecoder". This shim links Debian's libtiff, so loading it brings libtiff into the process.
 */
#include <tiffio.h>

const char *cube_tiff_version(void) { return TIFFGetVersion(); }
