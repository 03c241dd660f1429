/*
 * Encodes a non-empty string as a Data Matrix symbol and scales it into a bit matrix of the
 * requested size. Hints may override the shape and the minimum and maximum dimensions. These feed
 * j_2.a for the encoded string, k_2.l for the symbol info, i_2.b for the codewords and an e_2
 * placement of data modules. The placed modules are copied into an intermediate matrix with border
 * modules inserted around each region, and that matrix is then centred and scaled into the output.
 */
package datamatrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

import java.util.Map;

import qb.b_2;
import wb.e_2;
import wb.i_2;
import wb.j_2;
import wb.k_2;
import wb.l_2;

public final class DataMatrixWriter implements Writer {
    
    @Override
    public b_2 encode(String contents,
                      BarcodeFormat format,
                      int width, int height,
                      Map<EncodeHintType,?> hints) {
        
        // A null contents string fails here with NullPointerException before any other check.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }
        
        if (format != BarcodeFormat.DATA_MATRIX) {
            throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
        }
        
        // Zero is allowed; any size below the symbol's own falls back to an unscaled output.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions can't be negative: " + width + 'x' + height);
        }
        
        l_2 shape = l_2.FORCE_NONE;
        Dimension minSize = null;
        Dimension maxSize = null;
        
        if (hints != null) {
            // Hint values are cast directly, so a value of the wrong type throws
            // ClassCastException.
            l_2 requestedShape = (l_2) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
            if (requestedShape != null) {
                shape = requestedShape;
            }
            Dimension requestedMinSize = (Dimension) hints.get(EncodeHintType.MIN_SIZE);
            if (requestedMinSize != null) {
                minSize = requestedMinSize;
            }
            Dimension requestedMaxSize = (Dimension) hints.get(EncodeHintType.MAX_SIZE);
            if (requestedMaxSize != null) {
                maxSize = requestedMaxSize;
            }
        }
        
        String encoded = j_2.a(contents, shape, minSize, maxSize);
        k_2 symbolInfo = k_2.l(encoded.length(), shape, minSize, maxSize, true);
        String codewords = i_2.b(encoded, symbolInfo);
        e_2 placement = new e_2(codewords, symbolInfo.h(), symbolInfo.g());
        placement.d();
        
        int symbolWidth = symbolInfo.h();
        int symbolHeight = symbolInfo.g();
        mc.b_2 matrix = new mc.b_2(symbolInfo.j(), symbolInfo.i());
        
        // matrixY runs ahead of y because border rows are inserted between data rows.
        int matrixY = 0;
        
        for (int y = 0; y < symbolHeight; y++) {
            // At the start of each region of symbolInfo.e data rows, a top border row is written
            // that alternates, starting with true at column 0.
            if (y % symbolInfo.e == 0) {
                int matrixX = 0;
                for (int x = 0; x < symbolInfo.j(); x++) {
                    
                    matrix.g(matrixX, matrixY, (x % 2) == 0);
                    matrixX++;
                }
                matrixY++;
            }
            
            int matrixX = 0;
            
            for (int x = 0; x < symbolWidth; x++) {
                // Each region of symbolInfo.d data columns gets a solid column on its left and,
                // after its last data column, a column that is true on even data rows; for
                // example, d = 10 turns 10 data modules into 12.
                if (x % symbolInfo.d == 0) {
                    matrix.g(matrixX, matrixY, true);
                    matrixX++;
                }
                
                matrix.g(matrixX, matrixY, placement.a(x, y));
                matrixX++;
                
                if (x % symbolInfo.d == symbolInfo.d - 1) {
                    matrix.g(matrixX, matrixY, (y % 2) == 0);
                    matrixX++;
                }
            }
            matrixY++;
            // After the last data row of a region, a solid row spans the full matrix width.
            if (y % symbolInfo.e == symbolInfo.e - 1) {
                int matrixN = 0;
                for (int x = 0; x < symbolInfo.j(); x++) {
                    matrix.g(matrixN, matrixY, true);
                    matrixN++;
                }
                matrixY++;
            }
        }
        
        int matrixWidth = matrix.e();
        int matrixHeight = matrix.d();
        // The target is at least the matrix size, so scale is at least 1; for example, a 12x12
        // matrix drawn into 100x80 gives scale min(8, 6) = 6.
        int bestOffsetX = Math.max(width, matrixWidth);
        int bestOffsetY = Math.max(height, matrixHeight);
        int scale = Math.min(bestOffsetX / matrixWidth,
              bestOffsetY / matrixHeight);
        // The leftover space is split to centre the symbol: (100 - 72) / 2 = 14 and (80 - 72) / 2
        // = 4 in the example.
        bestOffsetX = (bestOffsetX - matrixWidth * scale) / 2;
        bestOffsetY = (bestOffsetY - matrixHeight * scale) / 2;
        b_2 output;
        // If either requested dimension is too small, scale is already 1, so the output is exactly
        // the matrix with no margin.
        if (height < matrixHeight || width < matrixWidth) {
            bestOffsetX = 0;
            bestOffsetY = 0;
            output = new b_2(matrixWidth, matrixHeight);
        } else {
            output = new b_2(width, height);
        }
        
        
        output.a();
        
        // Output coordinates advance by scale for each matrix cell, starting from the centring
        // offsets, and each cell where matrix.b returns 1 is passed to output.m with scale as both
        // extents.
        for (int matrixY2 = 0, outputY = bestOffsetY; matrixY2 < matrixHeight; matrixY2++, outputY += scale) {
            for (int matrixX2 = 0, outputX = bestOffsetX; matrixX2 < matrixWidth; matrixX2++, outputX += scale) {
                if (matrix.b(matrixX2, matrixY2) == 1) {
                    output.m(outputX, outputY, scale, scale);
                }
            }
        }
        return output;
    }
    
}
