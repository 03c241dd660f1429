package geodesy2;

import app.files.GeoMath;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public final class GridFileLoader {

	private static boolean parseGrid(int heightRef, BufferedReader stream, TransformMarker model)
	{
		boolean success = false;
		try
		{
			// An empty file gives a null line; the resulting exception is caught and reported as
			// failure.
			String str = stream.readLine();

			// Trimming first keeps a leading blank from producing an empty first token.
			String[] list = (str.trim() + " ").split("\\s+"); //Separator: ' ', '\t', '\n'

			// The header needs ten fixed fields, one height shift and at least one trailing field.
			if ((list != null) && (list.length >= 12))
			{
				//read limit, span, dimension and params for grid model
				double ymin = Double.parseDouble(list[0]);
				double ymax = Double.parseDouble(list[1]);
				double xmin = Double.parseDouble(list[2]);
				double xmax = Double.parseDouble(list[3]);
				double deltaY = Double.parseDouble(list[4]);
				double deltaX = Double.parseDouble(list[5]);

				int gridMethod = Integer.parseInt(list[6]);
				int readGrid = Integer.parseInt(list[7]);
				int heightCount = Integer.parseInt(list[8]);
				int modelType = Integer.parseInt(list[9]);
				int baseNdx = 10;

				//parse height shifts
				double[] shiftZ = null;
				// The height count must fit within the tokens left after the ten fixed fields.
				success = ((heightCount >= 0) && (heightCount <= list.length - baseNdx));
				if (success)
				{
					shiftZ = new double[heightCount];
					for (int i = 0; i < heightCount; i++)
					{
						shiftZ[i] = Double.parseDouble(list[baseNdx + i]);
					}

					// join the remaining fields
					baseNdx += heightCount;
					String timestr = list[baseNdx];
					for (int i = baseNdx + 1; i < list.length; i++)
					{
						timestr += (" " + list[i]);
					}

					// only a single height shift is supported
					success = (heightCount == 1);
					if (success)
					{
						//method range is [1-4]
						success = ((gridMethod >= 1) && (gridMethod <= 4));
					}
				}

				if (success)
				{
					//verify if flag hasGrid is true
					int gridFields = (readGrid != 0) ? 2 : 0;

					//calculate number of fields to read for each cell
					int numFields = heightCount + gridFields + ((modelType != 0) ? 1 : 0);

					//instantiate the transformation grid
					int dim1 = (int)Math.floor((xmax - xmin)/deltaX) + 1;
					int dim2 = (int)Math.floor((ymax - ymin)/deltaY) + 1;

					GeoidGrid gRef = new GeoidGrid(5);
					gRef.cols = dim2;
					gRef.rows = dim1;

					GeoidGrid.ExtentParams ep = (GeoidGrid.ExtentParams)gRef.params;
					ep.minX = GeoMath.degreesToRadians(xmin);
					ep.maxX = GeoMath.degreesToRadians(xmax);
					ep.minY = GeoMath.degreesToRadians(ymin);
					ep.maxY = GeoMath.degreesToRadians(ymax);
					ep.cellWidth = GeoMath.degreesToRadians(deltaX);
					ep.cellHeight = GeoMath.degreesToRadians(deltaY);

					gRef.rowProvider = null;

					GeoidGridModel heightModel = (GeoidGridModel) model;
					success = heightModel.loadGrid(gRef);

					if (readGrid != 0)
					{
						// read the cell values from file
						int numCells = dim1*dim2;
						// Reading stops at the first missing, empty or malformed line.
						for (int i = 0; (i < numCells) && success; i++)
						{
							String strCell = stream.readLine();

							success = ((strCell != null) && !strCell.isEmpty());
							if (success)
							{
								//split the rest of the fields in the next line
								String[] cell = (strCell.trim() + " ").split("\\s+"); //Separator: ' ', '\t', '\n'

								//verify the number of items parse correctly
								success = ((cell != null) && (cell.length == numFields));
								if (success)
								{
									//parse all elements
									int cursor = 0;

									double x = 0.0, y = 0.0, heightErr = 0.0;

									while (success && (cursor + numFields <= cell.length))
									{
										// read the two horizontal values and the height value
										x = Double.parseDouble(cell[cursor++]);
										y = Double.parseDouble(cell[cursor++]);
										heightErr = Double.parseDouble(cell[cursor++]);

										if (heightRef == 1)
										{
											// swap x,y for the first height reference
											double temp = y; y = x; x = temp;
										}

										// read the cell mask value
										if (modelType != 0)
										{
											// the cell mask is parsed but not used
											Integer.parseInt(cell[cursor++]);
										}

										// add the shifted height into the model at (row,col) position: rows span xmin..xmax, columns ymin..ymax
										heightModel.setCellValue((int)Math.floor(((0.5*deltaX) + (y - xmin))/deltaX),
												           (int)Math.floor(((0.5*deltaY) + (x - ymin))/deltaY),
												           heightErr + shiftZ[0]);
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			success = false;
		}

		return success;
	}

	public static boolean load(String fullPath, TransformMarker model)
	{
		File file = new File(fullPath);
		boolean success = ((file.exists()) && (!file.isDirectory()) && (file.canRead()));

		if (success)
		{
			FileReader stream = null;
			try
			{
				stream = new FileReader(fullPath);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				success = false;
			}

			if (success)
			{
				//check path for LOLAH.DAT
				int heightRef = 1;
				// Paths containing "/lolah" (any case) use reference 2; all other paths use
				// reference 1, which swaps x and y.
				if (fullPath.toLowerCase().contains("/lolah")) //setup height reference
				{
					heightRef = 2;
				}

				//create buffered reader for the file
				try
				{
					BufferedReader rawData = new BufferedReader(stream, 32768);

					try
					{
						success = parseGrid(heightRef, rawData, model);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						success = false;
					}

					// Closing the buffered reader also closes the underlying FileReader.
					rawData.close();
				}
				catch (Exception e)
				{
					success = false;
				}
			}
		}

		return success;
	}
}
