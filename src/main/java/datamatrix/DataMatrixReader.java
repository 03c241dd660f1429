/*
 * Finds and decodes a Data Matrix symbol in a binary image by one of two paths, and both hand a
 * grid to the shared decoder field. When the PURE_BARCODE hint key is present, the code itself
 * works out the module size and grid size from the image's corner coordinates and samples one
 * pixel per module. Otherwise a vb.a_2 detector supplies both the sampled grid and the result
 * points. Text, raw bytes and optional metadata are then packed into a zxing Result, and any
 * Throwable leaves through rethrowUnchecked unchanged.
 */
package datamatrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import java.util.List;
import java.util.Map;

import qb.b_2;
import qb.e_2;
import qb.g_2;

import ub.d_2;

/**
 * This implementation can detect and decode Data Matrix codes in an image.
 */
public final class DataMatrixReader implements Reader {
    
    /**
     * Shared zero-length array used as the points of pure-barcode results, which report no corner
     * points.
     */
    private static final ResultPoint[] EMPTY_POINTS = new ResultPoint[0];
    
    /**
     * One decoder instance serves every call; reset clears nothing because this class keeps no
     * other state.
     */
    private final d_2 decoder = new d_2();
    
    /**
     * Locates and decodes a Data Matrix code in an image.
     *
     * @return a Result with the content encoded by the Data Matrix code
     * @exception NotFoundException if a Data Matrix code cannot be found
     */
    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints) {
        // The whole body sits in a try so that checked exceptions from the bitmap, detector or
        // decoder can leave a method that declares none.
        try {
            e_2 decoderResult; 
            ResultPoint[] points;
            // Only the presence of the key matters; its mapped value is never read.
            if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
                b_2 bits = image.getBlackMatrix();
                int[] topLeft = bits.i();
                int[] bottomRight = bits.e();
                // Without both corner coordinates there is nothing to measure, so the image is
                // reported as not found.
                if (topLeft == null || bottomRight == null) {
                    throw NotFoundException.getNotFoundInstance();
                }

                // measure the module size along the top row of the code
                int width = bits.j();
                int x = topLeft[0];
                int y = topLeft[1];
                while (x < width && bits.d(x, y)) {
                    x++;
                }
                // Reaching the image width means the scan never stopped, so no module edge was
                // found on that row.
                if (x == width) {
                    throw NotFoundException.getNotFoundInstance();
                }
                // The distance scanned from the top-left x is taken as the module size in pixels;
                // zero means bits.d already failed at the corner itself.
                int moduleSize = x - topLeft[0];
                if (moduleSize == 0) {
                    throw NotFoundException.getNotFoundInstance();
                }

                int top = topLeft[1];
                int bottom = bottomRight[1];
                int left = topLeft[0];
                int right = bottomRight[0];
                // Integer division drops any partial module; for example, corners at x 10 and 49
                // with moduleSize 4 give (49 - 10 + 1) / 4 = 10 columns.
                int matrixWidth = (right - left + 1) / moduleSize;
                int matrixHeight = (bottom - top + 1) / moduleSize;
                // A span shorter than one module divides to zero and is rejected before a
                // zero-sized grid is built.
                if (matrixWidth <= 0 || matrixHeight <= 0) {
                    throw NotFoundException.getNotFoundInstance();
                }

                // sample each module at its center
                int nudge = moduleSize / 2;
                // Shifting the origin by half a module moves each sample to the module centre; in
                // the example, samples fall at x 12, 16, ..., 48.
                top += nudge;
                left += nudge;

                b_2 moduleBits = new b_2(matrixWidth, matrixHeight);
                for (int row = 0; row < matrixHeight; row++) {
                    int rowOffset = row * moduleSize + top;
                    for (int column = 0; column < matrixWidth; column++) {
                        // Column and row step by whole modules from the shifted origin, so each
                        // grid cell reads exactly one pixel.
                        if (bits.d(column * moduleSize + left, rowOffset)) {
                            moduleBits.l(column, row);
                        }
                    }
                }
                decoderResult = decoder.a(moduleBits);
                
                points = EMPTY_POINTS;
            }else {
                // The detector builds its own sampled grid and result points from the same black
                // matrix.
                g_2 detectorResult = new vb.a_2(image.getBlackMatrix()).a();
                decoderResult = decoder.a(detectorResult.a());
                points = detectorResult.b();
            } 
            Result result = new Result(decoderResult.h(), decoderResult.e(), points, BarcodeFormat.DATA_MATRIX);
            List<byte[]> byteSegments = decoderResult.a();
            // Metadata entries are added only when the decoder supplied a value, so callers see an
            // absent key rather than a null value.
            if (byteSegments != null) {
                result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
            }
            String ecLevel = decoderResult.b();
            if (ecLevel != null) {
                result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
            } 
            return result;
        } catch (Throwable thrown) {
            // rethrowUnchecked never returns; the throw here only tells the compiler that this
            // branch ends.
            throw rethrowUnchecked(thrown);
        }
    }
    
    @Override
    public Result decode(BinaryBitmap image) {
        // Passing null hints always takes the detector path.
        return decode(image, null);
    }
    
    @Override
    public void reset() {
        // do nothing
    }

    /** Rethrows any exception, checked ones included, without declaring it */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original Throwable, checked or not, is
        // thrown as it is, and T is inferred as an unchecked type at the call so nothing needs
        // declaring.
        throw (T) thrown;
    }
    
}
