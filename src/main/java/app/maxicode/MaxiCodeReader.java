package app.maxicode;

import barcode.BitMatrix2;
import barcode.DecodedData;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import java.util.Map;

import maxidecode.MaxiCodeDecoder;

public final class MaxiCodeReader implements Reader {

	private static final ResultPoint[] NO_POINTS = new ResultPoint[0];

	private final MaxiCodeDecoder detector = new MaxiCodeDecoder();
	
	@Override
	public void reset() {
		
	}
	/**
	 * Locates and decodes a MaxiCode in an image.
	 *
	 * @return the result decoded from the MaxiCode
	 * @throws NotFoundException if a MaxiCode cannot be found
	 * @throws FormatException if a MaxiCode cannot be decoded
	 * @throws ChecksumException if error correction fails
	 */
	@Override
	public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
		return decode(image, null);
	}

	@Override
	public Result decode(BinaryBitmap image,
	                              Map<DecodeHintType,?> hints) throws NotFoundException, ChecksumException, FormatException {

		BitMatrix2 bits = image.getBlackMatrix();
		
		int[] enclosingRectangle = bits.getEnclosingRectangle();
	    // A bitmap with no black pixels has no code to sample.
	    if (enclosingRectangle == null) {
	    	throw NotFoundException.getNotFoundInstance();
	    }

	    // Determine left and width from rectangle
	    int left = enclosingRectangle[0];
	    int width = enclosingRectangle[2];

	    // Determine top and height from rectangle
	    int top = enclosingRectangle[1];  
	    int height = enclosingRectangle[3];

	    int matrixWidth = MaxiCodeReader.MATRIX_WIDTH;
	    int matrixHeight = MaxiCodeReader.MATRIX_HEIGHT;
	    
	    // Sample the module grid; odd rows are shifted by half a module
	    BitMatrix2 matrix = new BitMatrix2(matrixWidth, matrixHeight);
	    for (int y = 0; y < matrixHeight; y++) {
	      // Each of the 33 rows samples the middle of its band. For example, with height 330 row 0
	      // reads top + 165 / 33 = top + 5.
	      int iy = top + (y * height + height / 2) / matrixHeight;
	      for (int x = 0; x < matrixWidth; x++) {
	        // Odd rows add another half module, because MaxiCode rows are staggered. With width
	        // 300 and x = 0, even rows read left + 5 and odd rows read left + 10.
	        int ix = left + Math.min((x * width + width / 2 + (y & 0x01) * width / 2) / matrixWidth,
	            width - 1);
	        if (bits.get(ix, iy)) {
	          matrix.set(x, y);
	        }
	      }
	    }
	    
	    DecodedData decoderResult = detector.decode(matrix);
		
		// No corner points are located, so the result carries an empty point array.
		Result result = new Result(decoderResult.getText(),
				decoderResult.getRawBytes(), NO_POINTS, BarcodeFormat.MAXICODE);
		
		String ecLevel = decoderResult.getEcLevel();
		if (ecLevel != null) {
			result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
		}
		
		return result;

	}
	

	/**
	 * The module grid is always sampled as 30 columns by 33 rows.
	 */
	private static final int MATRIX_WIDTH = 30;
	private static final int MATRIX_HEIGHT = 33;

}
