/*
 * Holds survey points and observations in linked chains and runs a weighted least-squares
 * adjustment over them. adjust first clamps its settings and optionally opens a report file. It
 * clears all flags, then calls countUnknowns to give each point and observation a column block
 * (index/count) and a row block (order/group). It then loops: buildDesign fills the coefficient
 * matrix, misclosure vector and weight matrix; the normal equations are inverted and solved;
 * applyCorrections writes the corrections back, until the branch's stop rule fires. On success it
 * derives residuals, the a posteriori variance, the covariance and redundancy matrices, and
 * per-point corrections and standard deviations. The flags set by countUnknowns are the shared
 * state that buildDesign, applyCorrections, isPositionColumn and getObservation all read.
 */
package survey.network;

import app.files.GeoMath;
import app.files.Point3D;
import encoding.Charsets;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import numeric.MathUtil;
import linalg.Matrix2;
import linalg.MatrixFactory;
import model.BaseElement;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularValueDecomposition;
import numeric.RandomValues;
import linalg.BlockMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import text.StringFormat;

/**
 * Each observation kind lives in its own chain; after countUnknowns an element's flags tie it to
 * matrix rows (order, group) and columns (index, count), and those positions stay valid only until
 * the next adjust call clears them.
 */
public class NetworkAdjuster extends BaseElement {
	protected PointList points;
	/**
	 * The list names and element types differ: directions holds Distance, distances holds
	 * QuasiDistance, heights holds Azimuth, lines holds BacksightAngle and azimuths holds
	 * HeightDifference; the comments below follow the element types.
	 */
	DirectionList directions;
	DistanceList distances;
	HeightList heights;
	AngleList angles;
	LineList lines;
	AzimuthList azimuths;
	LevellingList levellings;
	/**
	 * Per-kind standard deviations used as numerators by scaleAngle and scaleDistance and as the
	 * factor in invert2x2; setParameter and getParameterValue read and write it by ParameterId
	 * ordinal, and adjust may overwrite distance and angle with estimates.
	 */
	protected VarianceDefaults parameters;

	/**
	 * Starts with empty chains and a fresh VarianceDefaults, so adjust on a new instance finds
	 * zero unknowns and reports srNoUnknowns.
	 */
	public NetworkAdjuster() {
		super(1);
		new Random();
		points = new PointList();
		directions = new DirectionList();
		distances = new DistanceList();
		heights = new HeightList();
		angles = new AngleList();
		lines = new LineList();
		azimuths = new AzimuthList();
		levellings = new LevellingList();
		parameters = new VarianceDefaults();
	}

	public List<Azimuth> listPoints(Point2 active, boolean byName,
			boolean byDirection) {
		// Reads the heights chain of Azimuth items; when byName is set, items whose valid flag is
		// false are left out.
		ArrayList<Azimuth> list = new ArrayList<Azimuth>(8);
		LinkedChain.Node2<Azimuth> _chain = heights.head;
		while (_chain != null) {
			if ((byName == false) || (_chain.item.valid)) {
				if (active == null) {
					list.add(_chain.item);
				}
			}
			_chain = _chain.next;
		}
		if (byDirection) {
			// Sorts ascending by azimuth after both values pass through GeoMath.wrapRadians,
			// returning only the sign of the difference; e.g. wrapped values 0.5 and 0.2 give diff
			// 0.3, return 1, so the 0.2 item comes first, and equal values keep their order
			// because Collections.sort is stable.
			Collections.sort(list, new Comparator() {

				public int compare(Object leftObj, Object rightObj) {
					Azimuth left = (Azimuth) leftObj;
					Azimuth right = (Azimuth) rightObj;
					double diff = GeoMath.wrapRadians(left.azimuth)
							- GeoMath.wrapRadians(right.azimuth);
					if (diff > 0)
						return 1;
					if (diff < 0)
						return -1;
					return 0;
				}
			});
		}
		return list;
	}

	public Point2 getPoint(int index) {
		return points.get(index);
	}

	public int getPointCount() {
		// Returns the chain's own size field; nothing is counted here, so the value is as current
		// as the chain keeps it.
		return points.size;
	}

	public QuasiDistance getDistance(int index) {
		return distances.get(index);
	}

	public int getDistanceCount() {
		return distances.size;
	}

	/**
	 * Matches lines by object identity on fromPoint and overwrites residual on each match;
	 * buildDesign adds that residual to the line's misclosure and applyCorrections adds the
	 * orientation correction to it, so this resets the running orientation of every line from one
	 * station.
	 */
	public void setPointHeight(Point2 point, double heightDiff) {
		LinkedChain.Node2<BacksightAngle> _chain = lines.head;
		while (_chain != null) {
			if (_chain.item.fromPoint == point) {
				_chain.item.residual = heightDiff;
			}
			_chain = _chain.next;
		}
	}

	/**
	 * Maps ParameterId ordinals 1, 2, 3, 4, 6, 9, 10, 11 and 12 to VarianceDefaults fields; any
	 * other ordinal changes nothing and returns false. getParameterValue uses the same mapping, so
	 * a value set here reads back there.
	 */
	public boolean setParameter(ParameterId name, double stdDev) {
		boolean result;
		result = true;
		switch (name.ordinal()) {
		case 1:
			parameters.distance = stdDev;
			break;
		case 2:
			parameters.angle = stdDev;
			break;
		case 3:
			parameters.coordXX = stdDev;
			break;
		case 4:
			parameters.coordXY = stdDev;
			break;
		case 6:
			parameters.coordXZ = stdDev;
			break;
		case 9:
			parameters.coordYY = stdDev;
			break;
		case 10:
			parameters.coordYZ = stdDev;
			break;
		case 11:
			parameters.coordZZ = stdDev;
			break;
		case 12:
			parameters.levelling = stdDev;
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	/**
	 * Runs the whole adjustment and returns true only when params.resultCode ends as srSuccess;
	 * params is also written back with the clamped limits, the iteration and step counts and the
	 * result code.
	 */
	public boolean adjust(AdjustmentSettings params) {
		boolean getResult;
		// Starts at success; the unknown count, singular matrix and convergence checks below may
		// each replace it, and every later stage tests it again.
		params.resultCode = SolveResult.srSuccess;
		// Clamps maxSteps. When maxIterations is below 2 or above maxSteps, maxSteps first drops
		// to 4; it is then raised to at least 10 + maxIterations. Example: maxIterations 3 and
		// maxSteps 2 give 4, then 13. With maxIterations 5 and maxSteps 200 the cap lowers it to
		// 100. The cap applies only when the floor was not used, so maxIterations 95 yields 105.
		if (params.maxIterations < 2 || params.maxIterations > params.maxSteps) {
			params.maxSteps = 4;
		}
		if (params.maxSteps < 10 + params.maxIterations) {
			params.maxSteps = 10 + params.maxIterations;
		} else if (params.maxSteps > 100) {
			params.maxSteps = 100;
		}
		// Floors the two convergence thresholds; the iterative branch compares summed squared
		// position and angle corrections against them.
		if (params.convergenceLimit < 1e-4) {
			params.convergenceLimit = 1e-4;
		}
		if (params.tolerance < 1e-8) {
			params.tolerance = 1e-8;
		}

		// Both counters restart so that one settings object can be passed to several runs.
		params.iterations = 0;
		params.stepCount = 0;
		// A non-empty name opens a report file, truncating any existing file, through a UTF-8
		// buffered writer held in ReportWriter's static fields. Any earlier report is closed
		// first. An exception while opening is printed and not rethrown, so the adjustment still
		// runs and each report block is guarded by isOpen.
		if (params.name != null && !params.name.isEmpty()) {
			String fileName = params.name;
			ReportWriter.close();
			try {
				ReportWriter.header = fileName;
				FileOutputStream fos = new FileOutputStream(fileName, false);
				OutputStreamWriter outw = new OutputStreamWriter(fos,
						Charsets.UTF_8);
				ReportWriter.writer = new BufferedWriter(outw);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// The finally block below closes the report on every exit path, including exceptions
		// thrown from the solver steps.
		try {
		// Clears the flags of every element in all eight chains, so that indices left over from an
		// earlier run cannot leak into countUnknowns. Elements that countUnknowns skips keep null
		// flags, which isPositionColumn and getObservation check for.
		LinkedChain.Node2<Point2> _chain = points.head;
		while (_chain != null) {
			_chain.item.setFlags(null);
			_chain = _chain.next;
		}
		LinkedChain.Node2<Distance> dirChain = directions.head;
		while (dirChain != null) {
			dirChain.item.setFlags(null);
			dirChain = dirChain.next;
		}
		LinkedChain.Node2<QuasiDistance> distChain = distances.head;
		while (distChain != null) {
			distChain.item.setFlags(null);
			distChain = distChain.next;
		}
		LinkedChain.Node2<Azimuth> heightChain = heights.head;
		while (heightChain != null) {
			heightChain.item.setFlags(null);
			heightChain = heightChain.next;
		}
		LinkedChain.Node2<RightAngle> angleChain = angles.head;
		while (angleChain != null) {
			angleChain.item.setFlags(null);
			angleChain = angleChain.next;
		}
		LinkedChain.Node2<BacksightAngle> lineChain = lines.head;
		while (lineChain != null) {
			lineChain.item.setFlags(null);
			lineChain = lineChain.next;
		}
		LinkedChain.Node2<HeightDifference> azimuthChain = azimuths.head;
		while (azimuthChain != null) {
			azimuthChain.item.setFlags(null);
			azimuthChain = azimuthChain.next;
		}
		LinkedChain.Node2<Levelling> levellingChain = levellings.head;
		while (levellingChain != null) {
			levellingChain.item.setFlags(null);
			levellingChain = levellingChain.next;
		}

		// One-element arrays act as out parameters for the column count (unknowns) and the row
		// count (equations).
		int[] unknownsRef = new int[1];
		int[] equationsRef = new int[1];
		countUnknowns(params, unknownsRef, equationsRef);
		int unknowns = unknownsRef[0];
		int equations = equationsRef[0];
		// With no unknowns, or with more unknowns than equations, the code skips solving entirely
		// and goes to the else branch, which nulls the matrices; the statistics block is then
		// skipped because the result code is no longer success.
		if (unknowns == 0) {
			params.resultCode = SolveResult.srNoUnknowns;
		} else if (unknowns > equations) {
			params.resultCode = SolveResult.srUnknownsMoreThanEquations;
		}

		MatrixHolder A = null;
		MatrixHolder P = null;
		MatrixHolder N = null;
		MatrixHolder AtP = null;
		MatrixHolder X = null;
		MatrixHolder L = null;

		if (params.resultCode == SolveResult.srSuccess) {

			// The copy is restored into parameters after the scans below, so the reset lasts only
			// while the largest standard deviation is being collected.
			VarianceDefaults savedParams = parameters.copy();
			parameters.reset();

			LinkedChain.Node2<Levelling> levChain = levellings.head;
			if (levChain != null) {
				throw new NullPointerException();
			}

			// Starts at -1 so that any positive value wins; if no active observation touches a
			// constrained point, the value stays non-positive and becomes 1 below.
			double maxStdDev = -1;

			// Takes the largest getDistance over active Distance items that have at least one
			// endpoint with constrained flags, that is, an endpoint that owns columns.
			LinkedChain.Node2<Distance> directionChain = directions.head;
			while (directionChain != null) {
				Distance direction = directionChain.item;
				boolean active = true;
				if (params.useWeights && !direction.valid) {
					active = false;
				}
				if (active) {
					ObservationFlags fromFlags = ((direction.fromPoint == null) ? null
							: direction.fromPoint.getFlags());
					ObservationFlags toFlags = ((direction.toPoint == null) ? null
							: direction.toPoint.getFlags());

					if ((fromFlags.constrained) || (toFlags.constrained)) {
						double stdDev = direction.getDistance();
						if (stdDev > maxStdDev) {
							maxStdDev = stdDev;
						}
					}
				}
				directionChain = directionChain.next;
			}

			LinkedChain.Node2<QuasiDistance> arcChain = distances.head;
			while (arcChain != null) {
				QuasiDistance arc = arcChain.item;
				boolean active = true;
				if (params.useWeights && !arc.valid) {
					active = false;
				}
				if (active) {
					ObservationFlags fromFlags = ((arc.fromPoint == null) ? null
							: arc.fromPoint.getFlags());
					ObservationFlags toFlags = ((arc.toPoint == null) ? null
							: arc.toPoint.getFlags());

					if ((fromFlags.constrained) || (toFlags.constrained)) {
						double stdDev = arc.getDistance();
						if (stdDev > maxStdDev) {
							maxStdDev = stdDev;
						}
					}
				}
				arcChain = arcChain.next;
			}

			// Height differences follow useDefaults and marked, not useWeights and valid; the same
			// split appears throughout, with z-related items gated by marked and xy-related items
			// gated by valid.
			LinkedChain.Node2<HeightDifference> heightDiffChain = azimuths.head;
			while (heightDiffChain != null) {
				HeightDifference azimuth = heightDiffChain.item;
				boolean active = true;
				if (params.useDefaults && !azimuth.marked) {
					active = false;
				}
				if (active) {
					ObservationFlags fromFlags = ((azimuth.fromPoint == null) ? null
							: azimuth.fromPoint.getFlags());
					ObservationFlags toFlags = ((azimuth.toPoint == null) ? null
							: azimuth.toPoint.getFlags());

					if ((fromFlags.constrained) || (toFlags.constrained)) {
						double stdDev = azimuth.getHeightDiff();
						if (stdDev > maxStdDev) {
							maxStdDev = stdDev;
						}
					}
				}
				heightDiffChain = heightDiffChain.next;
			}

			// For each active point with an xy constraint, getCovarianceXY fills three values laid
			// out as [xx, xy, yy], the form invert2x2 expands; only the diagonal entries buf[0]
			// and buf[2] compete for the maximum.
			LinkedChain.Node2<Point2> pointChain = points.head;
			while (pointChain != null) {
				Point2 point = pointChain.item;
				boolean active = true;

				if (params.useWeights && !point.valid) {
					active = false;
				}
				if (active && point.getCoords().xyConstraint) {
					double[] buf = new double[3];
					point.getCovarianceXY(buf);
					if (buf[0] > maxStdDev) {
						maxStdDev = buf[0];
					}
					if (buf[2] > maxStdDev) {
						maxStdDev = buf[2];
					}
				}
				pointChain = pointChain.next;
			}
			parameters = savedParams;
			if (!(maxStdDev > 0)) {
				maxStdDev = 1;
			}
			// The angle estimate comes from angle and line observations and is computed in
			// estimateUnitVariance; like maxStdDev, it falls back to 1.
			double estimatedStdDev = estimateUnitVariance(params);
			boolean distValid;
			distValid = true;
			// A configured distance or angle of zero or less is replaced by its estimate. The
			// matching flag turns false, so the report says "Using estimated" and skips the second
			// line that would show the estimate alongside a given value.
			if (parameters.distance <= 0) {
				parameters.distance = maxStdDev;
				distValid = false;
			}
			boolean angleValid;
			angleValid = true;
			if (parameters.angle <= 0) {
				parameters.angle = estimatedStdDev;
				angleValid = false;
			}
			// first lets A, L, P and N be allocated once and reused on later passes; buildDesign
			// zeroes A and L and resets P every pass, so reuse carries no stale rows.
			boolean first;
			first = true;
			// The best sums stay at -1 until iteration 0 of the iterative branch seeds them with
			// that pass's sums.
			double bestPositionSum = -1;
			double bestAngleSum = -1;
			{
				boolean finished;
				finished = false;
				while (finished == false) {
					if (ReportWriter.isOpen()) {
						ReportWriter
								.writeLine(
										"--------------------------------------------------------------",
										true);
						ReportWriter
								.writeLine(
										"--------------------------------------------------------------",
										true);
						ReportWriter
								.writeLine(
										"--------------------------------------------------------------",
										true);

						String reportText;
						// The header label follows the stationType ordinal; the iterative branch
						// shows iterations + 1, so the pass where iterations is 2 prints
						// "Adjustment Iteration = 3", and any ordinal outside 1 to 4 prints the
						// error marker.
						switch (params.stationType.ordinal()) {
						case 1:
							reportText = "Linear Regression (linear problem, 1 step solution)";
							break;
						case 2:
							reportText = "Regression Plane (linear problem, 1 step solution)";
							break;
						case 3:
							reportText = "Levelling (linear problem, 1 step solution)";
							break;
						case 4:
							if (params.iterations == 0) {
								reportText = "First Solution";
							} else {
								reportText = StringFormat
										.formatWithLocale(
												Locale.ENGLISH,
												"Adjustment Iteration = %d",
												params.iterations + 1);
							}
							break;
						default:
							reportText = "#error#";
						}

						ReportWriter.writeLine(reportText, true);

						ReportWriter
								.writeLine(
										"--------------------------------------------------------------",
										true);
						ReportWriter
								.writeLine(
										"--------------------------------------------------------------",
										true);
						ReportWriter
								.writeLine(
										"--------------------------------------------------------------",
										true);
						// When a value was given, both the configured value and the estimate are
						// printed so they can be compared; otherwise only the estimate in use is
						// printed, to five decimals.
						if (distValid) {
							reportText = StringFormat
									.formatWithLocale(
											Locale.ENGLISH,
											"Distances - Using given Variance Of Unit Weight: %f",
											parameters.distance);
							ReportWriter.writeLine(reportText, true);
							reportText = StringFormat
									.formatWithLocale(
											Locale.ENGLISH,
											"Distances - Estimated Variance Of Unit Weight: %f",
											maxStdDev);
							ReportWriter.writeLine(reportText, true);
						} else {
							reportText = StringFormat
									.formatWithLocale(
											Locale.ENGLISH,
											"Distances - Using estimated Variance Of Unit Weight: %.5f",
											parameters.distance);
							ReportWriter.writeLine(reportText, true);
						}
						if (angleValid) {
							reportText = StringFormat
									.formatWithLocale(
											Locale.ENGLISH,
											"Angles - Using given Variance Of Unit Weight: %f",
											parameters.angle);
							ReportWriter.writeLine(reportText, true);
							reportText = StringFormat
									.formatWithLocale(
											Locale.ENGLISH,
											"Angles - Estimated Variance Of Unit Weight: %f",
											estimatedStdDev);
							ReportWriter.writeLine(reportText, true);
						} else {
							reportText = StringFormat
									.formatWithLocale(
											Locale.ENGLISH,
											"Angles - Using estimated Variance Of Unit Weight: %.5f",
											parameters.angle);
							ReportWriter.writeLine(reportText, true);
						}
						ReportWriter
								.writeLine(
										"--------------------------------------------------------------",
										true);
						ReportWriter
								.writeLine(
										"--------------------------------------------------------------",
										true);
						ReportWriter
								.writeLine(
										"--------------------------------------------------------------",
										true);
					}
					// A is equations x unknowns, L has length equations and P is equations x
					// equations, matching the counters that countUnknowns returned.
					if (first) {
						A = new MatrixHolder(equations, unknowns);
						L = new MatrixHolder(equations);
						P = new MatrixHolder(equations, equations);
					}
					// Rebuilt on every pass because the coefficients and misclosures depend on the
					// coordinates that applyCorrections changed in the previous pass.
					buildDesign(params, A, L, P);
					if (ReportWriter.isOpen()) {
						String reportText;
						reportText = StringFormat.formatWithLocale(
								Locale.ENGLISH, "Equation count = %d",
								equations);
						ReportWriter.writeLine(reportText, true);
						reportText = StringFormat.formatWithLocale(
								Locale.ENGLISH, "Unknowns count = %d", unknowns);
						ReportWriter.writeLine(reportText, true);
						reportText = StringFormat.formatWithLocale(
								Locale.ENGLISH, "Degrees of Freedom = %d",
								(equations - unknowns));
						ReportWriter.writeLine(reportText, true);
						ReportWriter.writeLine("Coeff. matrix", true);
						ReportWriter
								.writeLine(
										"--------------------------------------------------------------",
										true);
						ReportWriter.writeMatrix(A, this);
						ReportWriter.writeLine("Knowns vector", true);
						ReportWriter
								.writeLine(
										"--------------------------------------------------------------",
										true);
						ReportWriter.writeVector(L, this);
						ReportWriter.writeLine("Weight matrix", true);
						ReportWriter
								.writeLine(
										"--------------------------------------------------------------",
										true);
						ReportWriter.writeMatrix(P, this);
					}

					// Aᵀ is taken through Commons Math's RealMatrix.transpose and wrapped again,
					// so A.data must be a RealMatrix.
					MatrixHolder aT = new MatrixHolder(MatrixFactory.wrap(
							((RealMatrix) A.data).transpose()));
					if (ReportWriter.isOpen()) {
						ReportWriter.writeLine("Transposed coeff. matrix", true);
						ReportWriter
								.writeLine(
										"--------------------------------------------------------------",
										true);
						ReportWriter.writeMatrix(aT, null);
					}
					// AtP (Aᵀ P) is kept outside the loop because the redundancy matrix computed
					// after the loop reuses it.
					AtP = aT.multiply(P);
					if (ReportWriter.isOpen()) {
						ReportWriter.writeLine(
								"Transposed coeff. matrix * weight matrix",
								true);
						ReportWriter
								.writeLine(
										"--------------------------------------------------------------",
										true);
						ReportWriter.writeMatrix(AtP, null);
					}
					// The normal matrix Aᵀ P A is square, with size unknowns x unknowns.
					MatrixHolder normalMtx = AtP.multiply(A);
					if (ReportWriter.isOpen()) {
						ReportWriter.writeLine("Normal matrix", true);
						ReportWriter
								.writeLine(
										"--------------------------------------------------------------",
										true);
						ReportWriter.writeMatrix(normalMtx, null);
					}
					// N is allocated once; each pass replaces only its data with the new inverse.
					if (first == true) {
						N = new MatrixHolder(unknowns, unknowns);
					}
					boolean succ;
					try {
						// Commons Math MatrixUtils.inverse throws on a singular matrix; the catch
						// turns that into srNormalMtxIsSingular and ends the loop, and the
						// statistics are then skipped.
						N.data = MatrixFactory.wrap(MatrixUtils.inverse((RealMatrix) normalMtx.data));
						succ = true;
					} catch (Exception ex) {
						ex.printStackTrace();
						succ = false;
					}
					if (succ == false) {
						params.resultCode = SolveResult.srNormalMtxIsSingular;
						if (ReportWriter.isOpen()) {
							ReportWriter
									.writeLine(
											"--------------------------------------------------------------",
											true);
							ReportWriter
									.writeLine(
											"--------------------------------------------------------------",
											true);
							ReportWriter
									.writeLine(
											"--------------------------------------------------------------",
											true);
							ReportWriter.writeLine(
									"!! Normal matrix is SINGULAR !!", true);
							ReportWriter
									.writeLine(
											"--------------------------------------------------------------",
											true);
							ReportWriter
									.writeLine(
											"--------------------------------------------------------------",
											true);
							ReportWriter
									.writeLine(
											"--------------------------------------------------------------",
											true);
						}
						finished = true;
					}
					if (params.resultCode == SolveResult.srSuccess) {

						if (ReportWriter.isOpen()) {
							ReportWriter.writeLine("Inversed normal matrix",
									true);
							ReportWriter
									.writeLine(
											"--------------------------------------------------------------",
											true);
							ReportWriter.writeMatrix(N, null);
						}
						// The condition number comes from an SVD of the inverse, which has the
						// same singular-value ratio as the normal matrix itself. It stays at 1 if
						// the decomposition throws, and it only feeds the report warning.
						double conditionNumber = 1;
						try {
							SingularValueDecomposition conditionNumberTool = new SingularValueDecomposition(
									(RealMatrix) N.data);
							conditionNumber = conditionNumberTool.getConditionNumber();

						} catch (Exception ex) {
							ex.printStackTrace();
						}
						if (ReportWriter.isOpen()) {
							ReportWriter.writeLine("Condition number", true);
							ReportWriter
									.writeLine(
											"--------------------------------------------------------------",
											true);
							ReportWriter
									.writeLine(
											StringFormat
													.formatWithLocale(
															Locale.ENGLISH,
															"CN = %.6f",
															conditionNumber),
											true);
							if ((conditionNumber < 1e-4)
									|| (conditionNumber > 1e4)) {
								ReportWriter
										.writeLine(
												"--------------------------------------------------------------",
												true);
								ReportWriter
										.writeLine(
												"--------------------------------------------------------------",
												true);
								ReportWriter.writeLine(
										"!! LS PROBLEM IS ILL-CONDITIONED !!",
										true);
								ReportWriter
										.writeLine(
												"--------------------------------------------------------------",
												true);
								ReportWriter
										.writeLine(
												"--------------------------------------------------------------",
												true);
							}
						}
						// nL = Aᵀ P L, the right-hand side of the normal equations.
						MatrixHolder nL = AtP.multiplyVector(L);
						if (ReportWriter.isOpen()) {
							ReportWriter.writeLine(
									"Normalized Knowns vector", true);
							ReportWriter
									.writeLine(
											"--------------------------------------------------------------",
											true);
							ReportWriter.writeVector(nL, null);
						}
						// corrections = (Aᵀ P A)⁻¹ Aᵀ P L, the least-squares solution for all
						// unknown columns. X takes a copy because applyCorrections clears the z
						// entries in corrections to zero; residuals and point output still need
						// those values.
						MatrixHolder corrections = N.multiplyVector(nL);
						// keep the solution as it was before the corrections are applied
						X = new MatrixHolder(((ArrayRealVector) corrections.data).copy());
						applyCorrections(params, corrections);

						if (ReportWriter.isOpen()) {
							ReportWriter.writeLine(
									"Corrections (before apply)", true);
							ReportWriter
									.writeLine(
											"--------------------------------------------------------------",
											true);
							ReportWriter.writeVector(X, this);
							ReportWriter
									.writeLine("Corrections (after apply)",
											true);
							ReportWriter
									.writeLine(
											"--------------------------------------------------------------",
											true);
							ReportWriter.writeVector(corrections, this);
						}
						// The per-type report shows the coefficients for the two regression
						// labels, the new elevations for levelling, and the points plus network
						// for the iterative branch.
						if (ReportWriter.isOpen()) {
							switch (params.stationType.ordinal()) {
							case 1:
								ReportWriter.writeLine(
										"Interpolating line coefficients", true);
								ReportWriter
										.writeLine(
												"--------------------------------------------------------------",
												true);
								ReportWriter.writeVector(corrections, this);
								break;
							case 2:
								ReportWriter.writeLine(
										"Interpolating plane coefficients", true);
								ReportWriter
										.writeLine(
												"--------------------------------------------------------------",
												true);
								ReportWriter.writeVector(corrections, this);
								break;
							case 3:
								ReportWriter.writeLine(
										"New point elevations", true);
								ReportWriter
										.writeLine(
												"--------------------------------------------------------------",
												true);
								ReportWriter.writePoints(this);
								break;
							case 4:
								ReportWriter.writeLine("New point coordinates",
										true);
								ReportWriter
										.writeLine(
												"--------------------------------------------------------------",
												true);
								ReportWriter.writePoints(this);
								ReportWriter.writeLine("Azm corrections", true);
								ReportWriter
										.writeLine(
												"--------------------------------------------------------------",
												true);
								ReportWriter.writeNetwork(this);
								break;
							}
						}
						// Ordinals 1 to 3 are solved in one pass. Ordinal 4 iterates, judging each
						// pass by the squared corrections split below.
						switch (params.stationType.ordinal()) {
						case 1:
						case 2:
						case 3:
							finished = true;
							break;
						case 4:
							// Squared corrections are split by the unknown owning each column.
							// Point coordinate columns count as position and anything else as angle.
							double positionSum = 0, angleSum = 0;
							// Example: corrections 0.3 and -0.4 in one point's columns and 0.01 in
							// an orientation column give positionSum 0.25 and angleSum 0.0001.
							for (int index = 0; index < ((ArrayRealVector) corrections.data)
									.getDimension(); ++index) {
								if (isPositionColumn(index)) {
									positionSum = Math.pow(
											corrections.getVectorElement(index), 2)
											+ positionSum;
								} else {
									angleSum = Math.pow(
											corrections.getVectorElement(index), 2)
											+ angleSum;
								}
							}
							// Iteration 0 only seeds the best sums; the worsening and convergence
							// tests start from the second pass.
							if (params.iterations == 0) {
								bestPositionSum = positionSum;
								bestAngleSum = angleSum;
							} else {
								// && binds tighter than ||, so a step counts as worse when, past
								// maxIterations, the position sum is above both convergenceLimit
								// and its best, or when the angle sum is above both tolerance and
								// its best. stepCount is incremented only when one of those holds,
								// so it counts worsening steps only. With maxSteps 2 the
								// third such step fails the run.
								if ((params.iterations >= params.maxIterations
										&& positionSum > params.convergenceLimit
										&& positionSum > bestPositionSum
										|| angleSum > params.tolerance
										&& angleSum > bestAngleSum)
										&& ++params.stepCount > params.maxSteps) {
									// Set only after the count of worsening steps has passed
									// maxSteps.
									params.resultCode = SolveResult.srCalcFailed;
									finished = true;
									// break leaves only the switch; the while loop stops because
									// finished is set, and first is still cleared after the
									// switch.
									break;
								}
								// The best sums only ever decrease, so a later worse pass does not
								// undo an earlier good one.
								if (positionSum < bestPositionSum) {
									bestPositionSum = positionSum;
								}
								if (angleSum < bestAngleSum) {
									bestAngleSum = angleSum;
								}
								// Early success needs iterations strictly above maxIterations and
								// both best sums within their limits; with maxIterations 2 the
								// earliest stop is at iterations 3, the fourth pass.
								if ((params.iterations > params.maxIterations)
										&& (bestPositionSum <= params.convergenceLimit)
										&& (bestAngleSum <= params.tolerance)) {
									params.resultCode = SolveResult.srSuccess;
									finished = true;
									break;
								}
							}
							// Counts completed passes. Once it exceeds maxSteps the run stops, and
							// the best sums, not the last ones, decide between success and
							// srCalcFailed; e.g. maxSteps 13 stops after the pass that makes
							// iterations 14.
							++params.iterations;
							if (params.iterations > params.maxSteps) {
								if ((bestPositionSum <= params.convergenceLimit)
										&& (bestAngleSum <= params.tolerance)) {
									params.resultCode = SolveResult.srSuccess;
								} else {
									params.resultCode = SolveResult.srCalcFailed;
								}
								finished = true;
							}
							break;
						}
						first = false;
					}
				}
			}

		} else {
			A = null;
			X = null;
			L = null;
			P = null;
			N = null;
			AtP = null;
		}
		// Statistics run only when the solve succeeded, so A, X, L, P, N and AtP are all set at
		// this point.
		if (params.resultCode == SolveResult.srSuccess) {
			if (ReportWriter.isOpen()) {
				ReportWriter
						.writeLine(
								"--------------------------------------------------------------",
								true);
				ReportWriter
						.writeLine(
								"--------------------------------------------------------------",
								true);
				ReportWriter.writeLine("Statistics", true);
				ReportWriter
						.writeLine(
								"--------------------------------------------------------------",
								true);
				ReportWriter
						.writeLine(
								"--------------------------------------------------------------",
								true);
			}

			// V = A X − L uses the final pass's design with the corrections that pass produced, so
			// each residual matches the row order of A.
			MatrixHolder computed = A.multiplyVector(X);
			MatrixHolder V = new MatrixHolder(((ArrayRealVector) computed.data)
					.subtract((ArrayRealVector) L.data));
			if (ReportWriter.isOpen()) {
				ReportWriter.writeLine("Residuals", true);
				ReportWriter
						.writeLine(
								"--------------------------------------------------------------",
								true);
				ReportWriter.writeVector(V, this);
			}

			// sqO = Vᵀ P V divided by the degrees of freedom. With zero redundancy the weighted
			// sum is left undivided. Example: Vᵀ P V = 0.5 with 10 equations and 7 unknowns gives
			// 0.5 / 3 ≈ 0.1667.
			double sqO = ((ArrayRealVector) P.multiplyVector(V).data).dotProduct((ArrayRealVector) V.data);

			int degrees = (equations - unknowns);
			if (degrees != 0) {
				sqO /= degrees;
			}
			if (ReportWriter.isOpen()) {
				ReportWriter.writeLine("A posteriori variance of unit weight",
						true);
				ReportWriter
						.writeLine(
								"--------------------------------------------------------------",
								true);
				String reportText = StringFormat.formatWithLocale(
						Locale.ENGLISH, "Sq0_aposteriori^2 = %.6f", sqO);
				ReportWriter.writeLine(reportText, true);
			}
			// Qx scales the inverted normal matrix by the a posteriori variance; its diagonal
			// gives the variances used for the point standard deviations below.
			MatrixHolder Qx = new MatrixHolder(MatrixFactory.wrap(((RealMatrix) N.data).scalarMultiply(sqO)));
			if (ReportWriter.isOpen()) {
				ReportWriter.writeLine("Variance-Covariance matrix", true);
				ReportWriter
						.writeLine(
								"--------------------------------------------------------------",
								true);
				ReportWriter.writeMatrix(Qx, null);
			}
			{
				// tmp = −A N⁻¹ Aᵀ P. Adding the identity gives the redundancy matrix I − A N⁻¹ Aᵀ
				// P, whose trace in exact arithmetic equals equations minus unknowns; e.g. 10 and
				// 7 give about 3.
				RealMatrix tmp = ((RealMatrix) A.multiply(N).multiply(AtP).data)
						.scalarMultiply(-1.0);

				// identity matrix of size equations x equations
				RealMatrix identity;
				// Up to 64 equations (64² = 4096 entries) the identity is a dense Matrix2.
				// Larger sizes use the other type.
				if (equations * equations <= 4096) {
					identity = new Matrix2(equations, equations);
				} else {
					identity = new BlockMatrix(equations, equations);
				}
				// Every entry is written explicitly, so the identity does not depend on what
				// either matrix constructor leaves in its storage.
				int rows = identity.getRowDimension();
				int cols = identity.getColumnDimension();
				for (int row = 0; row < rows; row++) {
					for (int col = 0; col < cols; col++) {
						identity.setEntry(row, col, row == col ? 1.0 : 0.0);
					}
				}
				MatrixHolder redundancy = new MatrixHolder(MatrixFactory.wrap(identity.add(tmp)));
				if (ReportWriter.isOpen()) {
					ReportWriter.writeLine("A priori redundancy matrix", true);
					ReportWriter
							.writeLine(
									"--------------------------------------------------------------",
									true);
					ReportWriter.writeMatrix(redundancy, null);
					String trace = StringFormat.formatWithLocale(
							Locale.ENGLISH, "Trace = %.4f",
							((RealMatrix) redundancy.data).getTrace());
					ReportWriter.writeLine(trace, true);
				}
			}
			// First point pass: corrections go to each point through setLatLon. Components without a
			// column stay NaN, because quasi is reset for every point.
			LinkedChain.Node2<Point2> pointChain = points.head;

			// One Point3D is reused for every point; setNaN3D at the start of each iteration keeps
			// the previous point's values from carrying over.
			Point3D quasi = new Point3D();

			while (pointChain != null) {

				Point2 point = pointChain.item;
				quasi.setNaN3D();
				// x and y come from columns index and index + 1, and only for points with valid,
				// free, unconstrained xy that received constrained flags in countUnknowns.
				if (!params.useWeights || point.valid) {
					Point3 coords = point.getCoords();
					if (coords.xyValid && !coords.xyFixed
							&& !coords.xyConstraint) {
						ObservationFlags xFlags = point.getFlags();
						if (xFlags.constrained) {
							quasi.xCoord = X.getVectorElement(xFlags.index);
							quasi.yCoord = X.getVectorElement(xFlags.index + 1);
						}
					}
				}
				if (!params.useDefaults || point.marked) {
					Point3 coords = point.getCoords();
					if (coords.zValid && !coords.zFixed
							&& !coords.zConstraint) {
						ObservationFlags zFlags = point.getFlags();
						if (zFlags.constrained) {
							// With three columns the z column follows x and y; with one column it
							// is the only one. Example: index 6 and count 3 read z from column 8.
							int index = zFlags.index;
							if (zFlags.count == 3) {
								index += 2;
							}
							quasi.zCoord = X.getVectorElement(index);
						}
					}
				}
				point.setLatLon(quasi);
				pointChain = pointChain.next;
			}

			// The second pass uses the same column lookup as the first, but reads standard
			// deviations as square roots of the Qx diagonal; e.g. a diagonal entry of 0.0004 gives
			// 0.02. The results go to setLatLonFixed.
			pointChain = points.head;

			Point3D corrCoords = new Point3D();

			while (pointChain != null) {
				Point2 point = pointChain.item;
				corrCoords.setNaN3D();
				if (!params.useWeights || point.valid) {
					Point3 coords = point.getCoords();
					if (coords.xyValid && !coords.xyFixed
							&& !coords.xyConstraint) {
						ObservationFlags xFlags = point.getFlags();
						if (xFlags.constrained) {
							int index = xFlags.index;
							corrCoords.xCoord = Math.sqrt(Qx.getMatrixElement(
									index, index));
							int nextIndex = xFlags.index + 1;
							corrCoords.yCoord = Math.sqrt(Qx.getMatrixElement(
									nextIndex, nextIndex));
						}
					}
				}
				if (!params.useDefaults || point.marked) {
					Point3 coords = point.getCoords();
					if (coords.zValid && !coords.zFixed
							&& !coords.zConstraint) {
						ObservationFlags zFlags = point.getFlags();
						if (zFlags.constrained) {
							int index = zFlags.index;
							if (zFlags.count == 3) {
								index += 2;
							}
							corrCoords.zCoord = Math.sqrt(Qx.getMatrixElement(
									index, index));
						}
					}
				}
				point.setLatLonFixed(corrCoords);
				pointChain = pointChain.next;
			}
		}
		} finally {
			if (ReportWriter.isOpen()) {
				ReportWriter.close();
			}
		}
		// Success is the only code that yields true; every failure detail stays in
		// params.resultCode.
		getResult = (params.resultCode == SolveResult.srSuccess);
		return getResult;
	}

	/**
	 * The line joins the chain before its fields are set; value is the observed direction and
	 * residual the starting offset that buildDesign adds to the line's misclosure.
	 */
	public BacksightAngle addLine(Point2 from, Point2 to,
			double horizontalAngle, double heightDiff) {
		BacksightAngle line = new BacksightAngle(this);
		lines.append2(line);
		line.fromPoint = from;
		line.toPoint = to;
		line.value = horizontalAngle;
		line.residual = heightDiff;
		return line;
	}

	/**
	 * buildDesign treats value as a length: the misclosure is value minus the computed
	 * point-to-point distance, with unit-vector coefficients.
	 */
	public Distance addDirection(Point2 from, Point2 to, double bearing) {
		Distance direction = new Distance(this);
		directions.append2(direction);
		direction.fromPoint = from;
		direction.toPoint = to;
		direction.value = bearing;
		return direction;
	}

	/**
	 * buildDesign treats value as the height difference dH between the two points' z unknowns.
	 */
	public HeightDifference addAzimuth(Point2 from, Point2 to,
			double heightDifference) {
		HeightDifference azimuth = new HeightDifference(this);
		azimuths.append2(azimuth);
		azimuth.fromPoint = from;
		azimuth.toPoint = to;
		azimuth.value = heightDifference;
		return azimuth;
	}

	/**
	 * middle is the vertex. buildDesign computes the angle as bearing(middle→last) -
	 * bearing(middle→first), and the observed angle is stored in spare.
	 */
	public RightAngle addAngle(Point2 from1, Point2 from2, Point2 to,
			double horizontalAngle) {
		RightAngle angle = new RightAngle(this);
		angles.append2(angle);
		angle.fromPoint = from1;
		angle.vertexPoint = from2;
		angle.toPoint = to;
		angle.spare = horizontalAngle;
		return angle;
	}

	/**
	 * The point starts with whatever coordinates Point2's constructor gives; it counts in the
	 * adjustment only once its coordinates are marked valid.
	 */
	public Point2 addPoint() {
		Point2 point = new Point2(this);
		points.append2(point);
		return point;
	}

	/**
	 * Resets the coordinates before setting xy and z, so only the two given constraint types
	 * decide whether each part is fixed, constrained or free.
	 */
	public Point2 addPointAt(double x, double y, double z,
			ConstraintType xyFixed, ConstraintType zFixed) {
		Point2 point = new Point2(this);
		points.append2(point);

		Point3 pData = point.getCoords();
		pData.reset();
		pData.setXY(x, y, xyFixed);
		pData.setZ(z, zFixed);

		return point;
	}

	/**
	 * buildDesign multiplies value by (1 + height), where height is the scale unknown that
	 * applyCorrections updates on each pass.
	 */
	public QuasiDistance addDistance(Point2 from, Point2 to, double distance) {
		QuasiDistance distanceLink = new QuasiDistance(this);
		distances.append2(distanceLink);
		distanceLink.fromPoint = from;
		distanceLink.toPoint = to;
		distanceLink.value = distance;
		return distanceLink;
	}

	/**
	 * Writes the corrections vector back into the model by column index from the flags. Line
	 * orientation is accumulated in residual, arc scale in height, and coordinates through
	 * setCoords. The z branch clears its entry in corrections, which is why adjust keeps a copy in
	 * X first.
	 */
	protected void applyCorrections(AdjustmentSettings params,
			MatrixHolder corrections) {
		if (params.stationType == StationType.stNet2D) {
			LinkedChain.Node2<BacksightAngle> lineChain = lines.head;
			while (lineChain != null) {
				boolean active = true;
				if (params.useWeights && !lineChain.item.valid) {
					active = false;
				}
				if (active) {
					BacksightAngle line = lineChain.item;

					// Uses the orientation column that countUnknowns gave this line, which may be
					// shared with other lines from the same station.
					int index = line.getFlags().index;
					line.residual = corrections.getVectorElement(index)
							+ line.residual;

				}
				lineChain = lineChain.next;
			}
		}
		if (params.stationType == StationType.stNet2D) {
			LinkedChain.Node2<QuasiDistance> arcChain = distances.head;
			while (arcChain != null) {
				boolean active = true;
				if (params.useWeights && !arcChain.item.valid) {
					active = false;
				}
				if (active) {
					QuasiDistance arc = arcChain.item;
					int index = arc.getFlags().index;
					// QuasiDistance scale corrections are subtracted, while line orientation corrections are
					// added.
					arc.height = corrections.getVectorElement(index) * -1.0
							+ arc.height;

				}
				arcChain = arcChain.next;
			}
		}

		LinkedChain.Node2<Point2> _chain = points.head;
		while (_chain != null) {
			boolean active = true;
			if (params.useWeights && !_chain.item.valid) {
				active = false;

			}
			if (active) {
				Point2 point = _chain.item;
				Point3 coords = point.getCoords();
				int ordinal = params.stationType.ordinal();
				// Ordinal 4 adds to x and y at columns index and index + 1; ordinal 3 adds to z at
				// column index; other ordinals change no coordinates here.
				if (ordinal == 4) {
					if ((coords.xyFixed == false) && (coords.xyValid)) {
						int index = point.getFlags().index;
						coords.coords.xCoord = corrections
								.getVectorElement(index)
								+ coords.coords.xCoord;
						coords.coords.yCoord = corrections
								.getVectorElement(index + 1)
								+ coords.coords.yCoord;
						point.setCoords(coords);
					}
				} else if (ordinal == 3) {
					if ((coords.zFixed == false) && (coords.zValid)) {
						int index = point.getFlags().index;
						coords.coords.zCoord = corrections
								.getVectorElement(index)
								+ coords.coords.zCoord;
						point.setCoords(coords);
					}
				}
			}
			active = true;
			if (params.useDefaults && !_chain.item.marked) {
				active = false;

			}
			if (active) {
				Point2 point = _chain.item;
				Point3 coords = point.getCoords();
				// In the ordinal 4 branch, z takes the correction value itself instead of an
				// increment. The entry is then set to 0.0, so the "after apply" report shows zeros
				// in z columns while X keeps the solved values.
				if (params.stationType.ordinal() == 4
						&& (coords.zFixed == false) && (coords.zValid)) {
					ObservationFlags flags = point.getFlags();
					int index = flags.index;
					if (flags.count == 3) {
						index += 2;
					}
					coords.coords.zCoord = corrections.getVectorElement(index);
					corrections.setVectorElement(index, 0.0);
					point.setCoords(coords);
				}
			}

			_chain = _chain.next;
		}
	}

	/**
	 * Assigns rows and columns. obsFlags.order is the running row counter and group is the number
	 * of rows per element. paramFlags.index is the running column counter and count is the number
	 * of columns per element. The final counters become equations and unknowns. Rows are assigned
	 * first and columns next, then, in the stNet2D branch, the extra orientation, scale and
	 * constraint columns.
	 */
	protected void countUnknowns(AdjustmentSettings params, int[] unknowns,
			int[] equations) {
		ObservationFlags paramFlags = new ObservationFlags();
		paramFlags.constrained = true;
		paramFlags.index = 0;
		paramFlags.count = 0;
		ObservationFlags obsFlags = new ObservationFlags();
		obsFlags.fixed = true;
		obsFlags.order = 0;
		obsFlags.group = 0;

		int ordinal = params.stationType.ordinal();
		ObservationFlags sharedFlags = null;
		// One equation per point with valid, fixed xy; with three such points, equations becomes
		// 3.
		if (ordinal == 1) {
			LinkedChain.Node2<Point2> _chain = points.head;
			while (_chain != null) {
				Point2 point = _chain.item;
				Point3 coords = point.getCoords();
				if (coords.xyValid && coords.xyFixed) {
					obsFlags.group = 1;
					point.setFlags(obsFlags);
					obsFlags.order += obsFlags.group;
				}
				_chain = _chain.next;
			}
		} else if (ordinal == 2) {
			LinkedChain.Node2<Point2> _chain = points.head;
			while (_chain != null) {
				Point2 point = _chain.item;
				Point3 coords = point.getCoords();
				// The plane branch needs xy and z both valid and fixed before a point yields an
				// equation.
				if (coords.xyValid && coords.xyFixed && coords.zValid
						&& coords.zFixed) {
					obsFlags.group = 1;
					point.setFlags(obsFlags);
					obsFlags.order += obsFlags.group;
				}
				_chain = _chain.next;
			}
		} else if (ordinal == 3) {
			// Every levelling gets exactly one row, whatever its flags.
			LinkedChain.Node2<Levelling> levChain = levellings.head;
			while (levChain != null) {
				Levelling obs = levChain.item;
				obsFlags.group = 1;
				obs.setFlags(obsFlags);
				obsFlags.order += obsFlags.group;
				levChain = levChain.next;
			}
		} else if (ordinal == 4) {
			LinkedChain.Node2<Azimuth> heightChain = heights.head;
			while (heightChain != null) {
				if (!params.useWeights || heightChain.item.valid) {
					throw new NullPointerException();
				}
				heightChain = heightChain.next;
			}
			// An angle yields a row only when at least one of its three points has valid,
			// non-fixed xy; an angle between fixed points adds nothing.
			LinkedChain.Node2<RightAngle> angleChain = angles.head;
			while (angleChain != null) {
				RightAngle angle = angleChain.item;
				if (!params.useWeights || angle.valid) {
					Point3 coords1 = angle.fromPoint.getCoords();
					Point3 coords2 = angle.vertexPoint.getCoords();
					Point3 coords3 = angle.toPoint.getCoords();
					boolean free1 = coords1.xyValid && !coords1.xyFixed;
					boolean free2 = coords2.xyValid && !coords2.xyFixed;
					boolean free3 = coords3.xyValid && !coords3.xyFixed;
					if (free1 || free2 || free3) {
						obsFlags.group = 1;
						angle.setFlags(obsFlags);
						obsFlags.order += obsFlags.group;
					}
				}
				angleChain = angleChain.next;
			}
			LinkedChain.Node2<Distance> directionChain = directions.head;
			while (directionChain != null) {
				Distance direction = directionChain.item;
				if (!params.useWeights || direction.valid) {
					Point3 coords1 = direction.fromPoint.getCoords();
					Point3 coords2 = direction.toPoint.getCoords();
					boolean free1 = coords1.xyValid && !coords1.xyFixed;
					boolean free2 = coords2.xyValid && !coords2.xyFixed;
					if (free1 || free2) {
						obsFlags.group = 1;
						direction.setFlags(obsFlags);
						obsFlags.order += obsFlags.group;
					}
				}
				directionChain = directionChain.next;
			}
			// Every active arc and line gets a row whether or not its endpoints are free; in the
			// stNet2D branch below, the ones given a row also get a scale or orientation column.
			LinkedChain.Node2<QuasiDistance> arcChain = distances.head;
			while (arcChain != null) {
				QuasiDistance arc = arcChain.item;
				if (!params.useWeights || arc.valid) {
					obsFlags.group = 1;
					arc.setFlags(obsFlags);
					obsFlags.order += obsFlags.group;
				}
				arcChain = arcChain.next;
			}
			LinkedChain.Node2<BacksightAngle> lineChain = lines.head;
			while (lineChain != null) {
				BacksightAngle line = lineChain.item;
				if (!params.useWeights || line.valid) {
					obsFlags.group = 1;
					line.setFlags(obsFlags);
					obsFlags.order += obsFlags.group;
				}
				lineChain = lineChain.next;
			}
			// Height differences are gated by useDefaults and marked, yet need an endpoint with
			// free xy to get a row.
			LinkedChain.Node2<HeightDifference> azimuthChain = azimuths.head;
			while (azimuthChain != null) {
				HeightDifference azimuth = azimuthChain.item;
				if (!params.useDefaults || azimuth.marked) {
					Point3 coords1 = azimuth.fromPoint.getCoords();
					Point3 coords2 = azimuth.toPoint.getCoords();
					boolean free1 = coords1.xyValid && !coords1.xyFixed;
					boolean free2 = coords2.xyValid && !coords2.xyFixed;
					if (free1 || free2) {
						obsFlags.group = 1;
						azimuth.setFlags(obsFlags);
						obsFlags.order += obsFlags.group;
					}
				}
				azimuthChain = azimuthChain.next;
			}
		}
		// The two regression types use a fixed block of 2 or 3 columns and no per-point columns.
		if (params.stationType == StationType.stLinearRegression) {
			paramFlags.count = 2;
			paramFlags.index = 2;
		} else if (params.stationType == StationType.stRegressionPlane) {
			paramFlags.count = 3;
			paramFlags.index = 3;
		} else {

			// Every other type gives each contributing point one contiguous column block. Example
			// for ordinal 4: point P with free xy and free marked z gets index 0 and count 3;
			// point Q with free xy only gets index 3 and count 2; unknowns then reaches 5.
			LinkedChain.Node2<Point2> _chain = points.head;
			while (_chain != null) {
				Point2 point = _chain.item;
				// The count is reset per point so that a point with nothing free gets no flags and
				// does not move the counter.
				paramFlags.count = 0;
				if (!params.useWeights || point.valid) {
					Point3 coords = point.getCoords();
					int pointOrdinal = params.stationType.ordinal();
					if (pointOrdinal == 3) {
						if ((coords.zValid) && (coords.zFixed == false)
								&& (coords.zConstraint == false)) {
							++paramFlags.count;
						}
					} else if (pointOrdinal == 4 && (coords.xyValid)
							&& (coords.xyFixed == false)
							&& (coords.xyConstraint == false)) {
						paramFlags.count += 2;
					}
				}
				if (!params.useDefaults || point.marked) {
					Point3 coords = point.getCoords();
					if (params.stationType.ordinal() == 4 && (coords.zValid)
							&& (!coords.zFixed) && (!coords.zConstraint)) {
						++paramFlags.count;
					}
				}
				if (paramFlags.count > 0) {
					point.setFlags(paramFlags);
					paramFlags.index += paramFlags.count;
				}

				_chain = _chain.next;
			}
		}
		// Adds the extra unknowns: one orientation column per station of lines, one scale column
		// shared by all arcs, and columns plus rows for constrained points.
		if (params.stationType == StationType.stNet2D) {
			LinkedChain.Node2<BacksightAngle> lineChain = lines.head;
			while (lineChain != null) {
				boolean active = true;
				if (params.useWeights && !lineChain.item.valid) {
					active = false;
				}
				if (active) {
					BacksightAngle line = lineChain.item;
					ObservationFlags flags = line.getFlags();
					// Only lines that got a row above, with fixed set, receive an orientation
					// column.
					if (flags.fixed) {
						Point2 point = line.fromPoint;
						boolean useWeights = params.useWeights;
						// first line starting at the same point shares its orientation unknown
						LinkedChain.Node2<BacksightAngle> searchChain = lines.head;
						BacksightAngle obs = null;
						while (searchChain != null) {
							if ((!useWeights) || (searchChain.item.valid)) {
								obs = searchChain.item;
								if (obs.fromPoint == point) {
									break;
								}
							}
							searchChain = searchChain.next;
						}
						// Reaching the end of the chain leaves obs holding the last active line,
						// so it is cleared to keep a non-matching line from being reused.
						if (searchChain == null)
							obs = null;
						ObservationFlags obsFl = null;
						if (obs != null) {
							ObservationFlags candidate = obs.getFlags();
							if (candidate.fixed && candidate.constrained) {
								obsFl = candidate;
							}
						}
						flags.constrained = true;

						flags.count = 1;
						if (obsFl == null) {
							flags.index = paramFlags.index;
							++paramFlags.index;

						} else {
							flags.index = obsFl.index;
						}

						line.setFlags(flags);

					}
				}
				lineChain = lineChain.next;
			}
			// All fixed arcs share one scale column: the first takes a new index and is remembered
			// in sharedFlags, and later arcs reuse that index. Three arcs therefore add only one
			// unknown.
			LinkedChain.Node2<QuasiDistance> arcChain = distances.head;
			while (arcChain != null) {
				boolean active = true;
				if (params.useWeights && !arcChain.item.valid) {
					active = false;
				}
				if (active) {
					QuasiDistance arc = arcChain.item;
					ObservationFlags flags = arc.getFlags();

					if (flags.fixed) {
						flags.constrained = true;

						flags.count = 1;
						if (sharedFlags == null) {
							flags.index = paramFlags.index;
							++paramFlags.index;
						} else {
							flags.index = sharedFlags.index;
						}
						arc.setFlags(flags);
						if (sharedFlags == null) {
							sharedFlags = flags;
						}
					}
				}
				arcChain = arcChain.next;
			}
			// Constrained xy or z (not fixed) gives a point both columns and pseudo-observation
			// rows, one per column, in a fresh flags object. Example: xy-constrained point at
			// column 10 and row 20 gets index 10, count 2, order 20, group 2; buildDesign then
			// writes identity rows 20 and 21.
			LinkedChain.Node2<Point2> _chain = points.head;
			while (_chain != null) {
				Point2 point = _chain.item;
				paramFlags.count = 0;
				// group is reset per point because it now counts the constraint rows of this
				// point, not the 1 used by the observation loops.
				obsFlags.group = 0;
				if (!params.useWeights || point.valid) {
					Point3 coords = point.getCoords();
					if ((coords.xyValid) && (coords.xyFixed == false)
							&& (coords.xyConstraint)) {
						paramFlags.count += 2;
						obsFlags.group += 2;
					}
				}
				if ((!params.useDefaults) || point.marked) {
					Point3 coords = point.getCoords();
					if ((coords.zValid) && (coords.zFixed == false)
							&& (coords.zConstraint)) {
						++paramFlags.count;
						++obsFlags.group;
					}
				}
				int count = paramFlags.count;
				if (count > 0) {
					ObservationFlags tmpParam = new ObservationFlags();
					tmpParam.fixed = true;
					tmpParam.constrained = true;
					tmpParam.order = obsFlags.order;
					tmpParam.group = obsFlags.group;
					tmpParam.index = paramFlags.index;
					tmpParam.count = count;
					point.setFlags(tmpParam);
					paramFlags.index += paramFlags.count;
					obsFlags.order += obsFlags.group;
				}

				_chain = _chain.next;
			}
		}

		// The counters already point one past the last assigned column and row, so they equal the
		// totals.
		unknowns[0] = paramFlags.index;
		equations[0] = obsFlags.order;
	}

	/**
	 * Weight as configured deviation over the observation's value; e.g. angle 2 and value 4 give
	 * 0.5. By Java double rules a value of 0 gives Infinity or NaN.
	 */
	public double scaleAngle(double angle) {
		return parameters.angle / angle;
	}

	/**
	 * Same ratio using the distance deviation; e.g. distance 0.01 and value 0.02 give 0.5.
	 */
	public double scaleDistance(double distance) {
		return parameters.distance / distance;
	}

	/**
	 * Expands [xx, xy, yy] into a symmetric 2x2, inverts it through its determinant and returns
	 * [inv00, inv01, inv11] scaled by parameters.distance. Returns null when the determinant is
	 * exactly 0. Example: [4, 0, 1] has determinant 4 and inverse diagonal 0.25 and 1, so distance
	 * 1 returns [0.25, 0, 1].
	 */
	public double[] invert2x2(double[] inputMatrix) {
		double[] tmpMat = new double[4];
		double[] result2x2 = new double[4];

		tmpMat[0] = inputMatrix[0];

		tmpMat[1] = inputMatrix[1];
		tmpMat[2] = inputMatrix[1];
		tmpMat[3] = inputMatrix[2];

		double delta = tmpMat[0] * tmpMat[3] - tmpMat[2] * tmpMat[1];
		boolean valid;
		valid = true;
		if (delta == 0) {
			valid = false;

		} else {
			double tmp = 1 / delta;
			result2x2[0] = tmp * tmpMat[3];

			result2x2[1] = tmp * -tmpMat[1];
			result2x2[2] = tmp * -tmpMat[2];
			result2x2[3] = tmp * tmpMat[0];
		}
		if (valid == false) {
			return null;
		}
		double[] result = new double[3];

		result[0] = parameters.distance * result2x2[0];
		result[1] = parameters.distance * result2x2[1];
		result[2] = parameters.distance * result2x2[3];

		return result;
	}

	public void updateHeights(Point2 point, double heightDiff) {
		LinkedChain.Node2<Azimuth> _chain = heights.head;
		while (_chain != null) {
			_chain = _chain.next;
		}
	}

	/**
	 * Takes the largest deviation that touches a constrained point: the larger of getFirstAngle
	 * and getSecondAngle for active angles, and getValue for active lines. parameters is reset
	 * during the scan and restored after it, and a non-positive maximum becomes 1.
	 */
	protected double estimateUnitVariance(AdjustmentSettings params) {
		VarianceDefaults savedParams = parameters.copy();
		parameters.reset();

		LinkedChain.Node2<Azimuth> azimuthChain = heights.head;
		while (azimuthChain != null) {
			Azimuth azimuth = azimuthChain.item;
			if (!params.useWeights || azimuth.valid) {
				throw new NullPointerException();
			}
			azimuthChain = azimuthChain.next;
		}
		double stdDev = -1;
		LinkedChain.Node2<RightAngle> angleChain = angles.head;
		while (angleChain != null) {
			RightAngle angle = angleChain.item;
			boolean active = true;
			if (params.useWeights && !angle.valid) {
				active = false;
			}
			if (active) {
				Point2 point1 = angle.fromPoint;
				ObservationFlags flags1 = ((point1 == null) ? null : point1
						.getFlags());
				Point2 point2 = angle.vertexPoint;
				ObservationFlags flags2 = ((point2 == null) ? null : point2
						.getFlags());
				Point2 point3 = angle.toPoint;
				ObservationFlags flags3 = ((point3 == null) ? null : point3
						.getFlags());
				if ((flags1.constrained) || (flags2.constrained) || (flags3.constrained)) {
					double currentStdDev = Math.max(angle.getFirstAngle(),
							angle.getSecondAngle());
					if (currentStdDev > stdDev) {
						stdDev = currentStdDev;

					}
				}
			}
			angleChain = angleChain.next;
		}
		LinkedChain.Node2<BacksightAngle> lineChain = lines.head;
		while (lineChain != null) {
			BacksightAngle line = lineChain.item;
			boolean active = true;
			if (params.useWeights && !line.valid) {
				active = false;

			}
			if (active) {
				Point2 point1 = line.fromPoint;
				ObservationFlags fromFlags = ((point1 == null) ? null : point1
						.getFlags());
				Point2 point2 = line.toPoint;
				ObservationFlags toFlags = ((point2 == null) ? null : point2
						.getFlags());

				if ((fromFlags.constrained) || (toFlags.constrained)) {
					double value = line.getValue();
					if (value > stdDev) {
						stdDev = value;

					}
				}
			}
			lineChain = lineChain.next;
		}
		parameters = savedParams;
		if (!(stdDev > 0)) {
			stdDev = 1;

		}
		return stdDev;
	}

	/**
	 * Fills A, L and P for the rows and columns that countUnknowns assigned. P starts as identity,
	 * so a row with no weight written keeps weight 1, and rows with no entries remain zero.
	 */
	protected void buildDesign(AdjustmentSettings params, MatrixHolder A,
			MatrixHolder L, MatrixHolder P) {
		A.setZero();
		L.setZero();
		P.setIdentity();

		int ordinal = params.stationType.ordinal();
		// Line fit y = a·x + b: each point row gets [x, 1] with y as the known, so a point (2, 5)
		// yields the row [2, 1] with known value 5.
		if (ordinal == 1) {
			LinkedChain.Node2<Point2> pointChain = points.head;
			while (pointChain != null) {
				Point2 point = pointChain.item;
				Point3 coords = point.getCoords();
				if ((coords.xyValid) && (coords.xyFixed)
						&& (!coords.xyConstraint)) {
					int row = point.getFlags().order;
					A.setMatrixElement(row, 0, coords.coords.xCoord);
					A.setMatrixElement(row, 1, 1);

					L.setVectorElement(row, coords.coords.yCoord);

				}
				pointChain = pointChain.next;
			}
		} else if (ordinal == 2) {
			// Plane fit: each point row gets [x, y, 1] with z as the known.
			LinkedChain.Node2<Point2> pointChain = points.head;
			while (pointChain != null) {
				Point2 point = pointChain.item;
				Point3 coords = point.getCoords();
				if ((coords.xyValid) && (coords.xyFixed) && (coords.zValid)
						&& (coords.zFixed)) {
					int row = point.getFlags().order;
					A.setMatrixElement(row, 0, coords.coords.xCoord);
					A.setMatrixElement(row, 1, coords.coords.yCoord);
					A.setMatrixElement(row, 2, 1);
					L.setVectorElement(row, coords.coords.zCoord);

				}
				pointChain = pointChain.next;
			}
		} else if (ordinal == 3) {
			LinkedChain.Node2<Levelling> chain = levellings.head;
			if (chain != null) {
				throw new NullPointerException();
			}
		} else if (ordinal == 4) {
			LinkedChain.Node2<Azimuth> _chain = heights.head;
			while (_chain != null) {
				if (!params.useWeights || _chain.item.valid) {
					throw new NullPointerException();
				}
				_chain = _chain.next;
			}
			LinkedChain.Node2<RightAngle> angleChain = angles.head;
			while (angleChain != null) {
				RightAngle rightAngle = angleChain.item;
				if (!params.useWeights || rightAngle.valid) {
					Point2 point1 = rightAngle.fromPoint;
					ObservationFlags flags1 = ((point1 == null) ? null : point1
							.getFlags());
					boolean valid1 = flags1.constrained;
					Point2 point2 = rightAngle.vertexPoint;
					ObservationFlags flags2 = ((point2 == null) ? null : point2
							.getFlags());
					boolean valid2 = flags2.constrained;
					Point2 point3 = rightAngle.toPoint;
					ObservationFlags flags3 = ((point3 == null) ? null : point3
							.getFlags());
					boolean valid3 = flags3.constrained;
					if ((flags1.constrained) || (flags2.constrained) || (valid3)) {
						Point3 coords1 = rightAngle.fromPoint.getCoords();
						Point3 coords2 = rightAngle.vertexPoint.getCoords();
						Point3 coords3 = rightAngle.toPoint.getCoords();
						double x1 = coords1.coords.xCoord, y1 = coords1.coords.yCoord;
						double x2 = coords2.coords.xCoord, y2 = coords2.coords.yCoord;
						double x3 = coords3.coords.xCoord, y3 = coords3.coords.yCoord;

						double dx1 = x1 - x2;
						double dy1 = y1 - y2;
						double distA = dy1 * dy1 + dx1 * dx1;
						double dx2 = x3 - x2;
						double dy2 = y3 - y2;
						double distB = dy2 * dy2 + dx2 * dx2;

						// A zero-length leg would divide by zero, so a random vector in [-1, 1]²
						// replaces it and the coefficients stay finite.
						if (distA == 0) {
							dx1 = RandomValues.uniform(-1.0, 1.0);
							dy1 = RandomValues.uniform(-1.0, 1.0);
							distA = dy1 * dy1 + dx1 * dx1;
						}
						if (distB == 0) {
							dx2 = RandomValues.uniform(-1.0, 1.0);
							dy2 = RandomValues.uniform(-1.0, 1.0);
							distB = dx2 * dx2 + dy2 * dy2;
						}
						ObservationFlags flags = rightAngle.getFlags();
						double E = -(dy1 / distA);
						double F = dx1 / distA;
						double G = dy2 / distB;
						double H = -(dx2 / distB);
						double I = -(G + E);
						double J = -(H + F);
						if (flags1.constrained) {
							A.setMatrixElement(flags.order,
									flags1.index, E);
							A.setMatrixElement(flags.order,
									flags1.index + 1, F);

						}
						if (flags2.constrained) {
							A.setMatrixElement(flags.order,
									flags2.index, I);
							A.setMatrixElement(flags.order,
									flags2.index + 1, J);
						}
						if (flags3.constrained) {
							A.setMatrixElement(flags.order,
									flags3.index, G);
							A.setMatrixElement(flags.order,
									flags3.index + 1, H);
						}
						// The observed angle is brought into [0, 2π] before it is compared with
						// the computed one.
						double l = rightAngle.spare;
						while (l < 0) {
							l += Math.PI * 2;

						}
						while (l > Math.PI * 2) {
							l -= Math.PI * 2;

						}
						double b1;
						double b2;

						// Bearings are measured from the +y axis toward +x; with dy = 0 the code
						// picks π/2 for east and 3π/2 for west directly.
						if ((dy1 == 0)) {
							if ((dx1 >= 0)) {
								b1 = Math.PI / 2;

							} else {
								b1 = Math.PI * 3 / 2;

							}
						} else {
							b1 = Math.atan2(dx1, dy1);
						}

						while (b1 < 0) {
							b1 += Math.PI * 2;

						}
						while (b1 > Math.PI * 2) {
							b1 -= Math.PI * 2;

						}
						if ((dy2 == 0)) {
							if ((dx2 >= 0)) {
								b2 = Math.PI / 2;

							} else {
								b2 = Math.PI * 3 / 2;

							}
						} else {
							b2 = Math.atan2(dx2, dy2);

						}
						while (b2 < 0) {
							b2 += Math.PI * 2;

						}
						while (b2 > Math.PI * 2) {
							b2 -= Math.PI * 2;

						}
						// The computed angle is wrapped into [0, 2π] and the misclosure into [−π,
						// π]. Example: observed 0.1 and computed 6.2 give −6.1, which becomes
						// about 0.183 after adding 2π.
						double computed = b2 - b1;
						while (computed < 0) {
							computed += Math.PI * 2;

						}
						while (computed > Math.PI * 2) {
							computed -= Math.PI * 2;

						}
						double misclosure = l - computed;
						while (misclosure < -Math.PI) {
							misclosure += Math.PI * 2;

						}
						while (misclosure > Math.PI) {
							misclosure -= Math.PI * 2;

						}
						L.setVectorElement(flags.order, misclosure);
						// Weight is scaleAngle of the larger of the two angle deviations stored on
						// the observation.
						if (flags1.constrained || (flags2.constrained) || (flags3.constrained)) {

							{
								double angleAver = scaleAngle(Math.max(
										rightAngle.getFirstAngle(),
										rightAngle.getSecondAngle())

								);

								P.setMatrixElement(flags.order,
										flags.order, angleAver);

							}
						}
					}
				}
				angleChain = angleChain.next;
			}
			// Distance rows carry unit-vector coefficients, negative for the from point and
			// positive for the to point. Only endpoints with columns get entries; the misclosure
			// is value − distAB and the weight is scaleDistance(getDistance()).
			LinkedChain.Node2<Distance> directionChain = directions.head;
			while (directionChain != null) {
				boolean active = true;
				if (params.useWeights && !directionChain.item.valid) {
					active = false;
				}

				if (active) {
					Distance direction = directionChain.item;
					Point2 point1 = direction.fromPoint;
					ObservationFlags fromFlags = ((point1 == null) ? null : point1
							.getFlags());
					boolean valid1 = fromFlags.constrained;
					Point2 point2 = direction.toPoint;
					ObservationFlags toFlags = ((point2 == null) ? null : point2
							.getFlags());
					boolean valid2 = toFlags.constrained;
					if ((fromFlags.constrained) || (valid2)) {
						ObservationFlags flags = direction.getFlags();
						Point2 point3 = direction.fromPoint, point4 = direction.toPoint;
						Point3 coords1 = point3.getCoords(), coords2 = point4
								.getCoords();

						double x1 = coords1.coords.xCoord, y1 = coords1.coords.yCoord;
						double x2 = coords2.coords.xCoord, y2 = coords2.coords.yCoord;

						double dx = x2 - x1;
						double dy = y2 - y1;
						double distAB = MathUtil.multiplyAdd(dy, dy, dx * dx);
						if (distAB == 0) {
							dx = RandomValues.uniform(-1.0, 1.0);
							dy = RandomValues.uniform(-1.0, 1.0);
							distAB = Math.sqrt(dx * dx + dy * dy);

						}
						double a1 = dx / distAB;
						double b1 = dy / distAB;
						double a0 = -a1;
						double b0 = -b1;
						if (fromFlags.constrained) {
							A.setMatrixElement(flags.order, fromFlags.index, a0);
							A.setMatrixElement(flags.order, fromFlags.index + 1,
									b0);
						}
						if (toFlags.constrained) {
							A.setMatrixElement(flags.order, toFlags.index, a1);
							A.setMatrixElement(flags.order, toFlags.index + 1,
									b1);
						}
						double distance = direction.value - distAB;
						L.setVectorElement(flags.order, distance);
						double distAver = scaleDistance(direction
								.getDistance());

						{
							P.setMatrixElement(flags.order, flags.order,
									distAver);
						}
					}
				}
				directionChain = directionChain.next;
			}
			// Arc rows scale the unit vector by (1 + height), the accumulated scale, and put value
			// in the shared scale column. The misclosure is value·(1 + height) − distAB; e.g.
			// value 100 and height 0.001 compare 100.1 against the computed length.
			LinkedChain.Node2<QuasiDistance> arcChain = distances.head;
			while (arcChain != null) {
				boolean active = true;
				if ((params.useWeights) && (!arcChain.item.valid)) {
					active = false;
				}
				if (active) {
					QuasiDistance arc = arcChain.item;
					Point2 fromPoint = arc.fromPoint;
					ObservationFlags fromFlags = (fromPoint == null ? null
							: fromPoint.getFlags());
					boolean fromValid = fromFlags.constrained;
					Point2 toPoint = arc.toPoint;
					ObservationFlags toFlags = (toPoint == null ? null
							: toPoint.getFlags());
					boolean toValid = toFlags.constrained;

					ObservationFlags flags = arc.getFlags();
					// Only arcs given a scale column in countUnknowns (flags.constrained set there) get
					// a row. The endpoint flags only decide which coordinate columns are filled.
					if (flags.constrained) {
						Point2 point3 = arc.fromPoint, point4 = arc.toPoint;
						Point3 coords1 = point3.getCoords(), coords2 = point4
								.getCoords();

						double distance_plus_1 = arc.height + 1;
						double x0 = coords1.coords.xCoord, y0 = coords1.coords.yCoord;
						double x1 = coords2.coords.xCoord, y1 = coords2.coords.yCoord;

						double dx = x1 - x0;
						double dy = y1 - y0;
						double distAB = MathUtil.multiplyAdd(dy, dy, dx * dx);

						if (distAB == 0) {
							dx = RandomValues.uniform(-1.0, 1.0);
							dy = RandomValues.uniform(-1.0, 1.0);
							distAB = Math.sqrt(dx * dx + dy * dy);
						}
						double a1 = dx / distAB * distance_plus_1;
						double b1 = dy / distAB * distance_plus_1;
						double a0 = -a1;
						double b0 = -b1;
						if (fromValid) {
							A.setMatrixElement(flags.order, fromFlags.index, a0);
							A.setMatrixElement(flags.order, fromFlags.index + 1,
									b0);
						}
						if (toValid) {
							A.setMatrixElement(flags.order, toFlags.index, a1);
							A.setMatrixElement(flags.order, toFlags.index + 1,
									b1);
						}
						double distance = arc.value;
						A.setMatrixElement(flags.order, flags.index, distance);
						double angl = distance * distance_plus_1 - distAB;
						L.setVectorElement(flags.order, angl);
						double distAver = scaleDistance(arc.getDistance());

						{
							P.setMatrixElement(flags.order, flags.order,
									distAver);

						}
					}
				}
				arcChain = arcChain.next;
			}
			// Line rows are direction observations. The coefficients dy/d² and −dx/d² use the
			// squared length, and the station's orientation column gets −1.
			LinkedChain.Node2<BacksightAngle> lineChain = lines.head;
			while (lineChain != null) {
				boolean active = true;
				if (params.useWeights && !lineChain.item.valid) {
					active = false;
				}
				if (active) {
					BacksightAngle line = lineChain.item;
					Point2 point1 = line.fromPoint;
					ObservationFlags flags1 = ((point1 == null) ? null : point1
							.getFlags());
					boolean valid1 = flags1.constrained;
					Point2 point2 = line.toPoint;
					ObservationFlags flags2 = ((point2 == null) ? null : point2
							.getFlags());
					boolean valid2 = flags2.constrained;
					ObservationFlags flags = line.getFlags();
					if (flags.constrained) {
						Point2 point3 = line.fromPoint, point4 = line.toPoint;
						Point3 coords1 = point3.getCoords(), coords2 = point4
								.getCoords();

						double x0 = coords1.coords.xCoord, y0 = coords1.coords.yCoord;
						double x1 = coords2.coords.xCoord, y1 = coords2.coords.yCoord;

						double dx = x1 - x0;
						double dy = y1 - y0;
						double distAB = dy * dy + dx * dx;
						double x = 0, y = 0;

						if (distAB == 0) {
							dx = RandomValues.uniform(-1.0, 1.0);
							dy = RandomValues.uniform(-1.0, 1.0);
							distAB = dy * dy + dx * dx;

						}
						x = dy / distAB;
						y = -(dx / distAB);

						double a0 = -x;
						double b0 = -y;
						double a1 = x;
						double b1 = y;
						if (valid1) {
							A.setMatrixElement(flags.order, flags1.index, a0);
							A.setMatrixElement(flags.order, flags1.index + 1,
									b0);

						}
						if (valid2) {

							A.setMatrixElement(flags.order, flags2.index, a1);
							A.setMatrixElement(flags.order, flags2.index + 1,
									b1);

						}
						A.setMatrixElement(flags.order, flags.index, -1);

						// Misclosure = observed direction minus computed bearing, wrapped into
						// [−π, π], plus the accumulated orientation in residual; e.g. 1.0 − 0.9 +
						// 0.05 gives 0.15.
						double l = line.value;
						while (l < 0) {
							l = l + Math.PI * 2;
						}
						while (l > Math.PI * 2) {
							l = l - Math.PI * 2;
						}
						double bearing;
						if (dy == 0) {
							if (dx >= 0) {
								bearing = Math.PI / 2;
							} else {
								bearing = Math.PI * 3 / 2;
							}
						} else {
							bearing = Math.atan2(dx, dy);
						}

						while (bearing < 0) {
							bearing += Math.PI * 2;
						}
						while (bearing > Math.PI * 2) {
							bearing -= Math.PI * 2;
						}
						l -= bearing;
						while (l < -Math.PI) {
							l += Math.PI * 2;
						}
						while (l > Math.PI) {
							l -= Math.PI * 2;
						}

						double lev = line.residual;
						l = lev + l;
						L.setVectorElement(flags.order, l);
						double tmp = scaleAngle(line.getValue());

						{
							P.setMatrixElement(flags.order, flags.order, tmp);
						}

					}
				}
				lineChain = lineChain.next;
			}

			// Inactive items advance the chain before continue, because this loop has no shared
			// advance at the top.
			LinkedChain.Node2<HeightDifference> azimuthChain = azimuths.head;
			while (azimuthChain != null) {
				if (params.useDefaults && !azimuthChain.item.marked) {
					azimuthChain = azimuthChain.next;
					continue;
				}
				Point2 point1 = azimuthChain.item.fromPoint;
				ObservationFlags flags1 = ((point1 == null) ? null : point1
						.getFlags());
				boolean valid1 = flags1.constrained;
				Point2 point2 = azimuthChain.item.toPoint;
				ObservationFlags flags2 = ((point2 == null) ? null : point2
						.getFlags());
				boolean valid2 = flags2.constrained;
				ObservationFlags flags = azimuthChain.item.getFlags();
				Point2 point3 = azimuthChain.item.fromPoint, point4 = azimuthChain.item.toPoint;
				Point3 coords1 = point3.getCoords(), coords2 = point4
						.getCoords();
				// Rows read +1 for the from z and −1 for the to z. A fixed end moves to the known
				// side: to fixed gives z_to − dH, from fixed gives −(z_from + dH). Example: z_to
				// fixed at 10 and dH 2 give known 8, the from height. A one-column point has z at
				// index, a three-column point at index + 2.
				double dH = azimuthChain.item.value;
				boolean fromValid = flags1.constrained;
				if (fromValid && valid2) {
					if (flags1.count == 1) {
						A.setMatrixElement(flags.order, flags1.index, 1);
					} else {
						A.setMatrixElement(flags.order, flags1.index + 2, 1);

					}
					if (flags2.count == 1) {
						A.setMatrixElement(flags.order, flags2.index, -1);

					} else {
						A.setMatrixElement(flags.order, flags2.index + 2, -1);
					}
					L.setVectorElement(flags.order, -dH);
				} else if (fromValid) {
					if (flags1.count == 1) {
						A.setMatrixElement(flags.order, flags1.index, 1);

					} else {
						A.setMatrixElement(flags.order, flags1.index + 2, 1);

					}
					L.setVectorElement(flags.order, coords2.coords.zCoord - dH);
				} else if (flags2.constrained) {
					if (flags2.count == 1) {
						A.setMatrixElement(flags.order, flags2.index, -1);

					} else {
						A.setMatrixElement(flags.order, flags2.index + 2, -1);

					}
					L.setVectorElement(flags.order, -(coords1.coords.zCoord + dH));

				}
				// The weight uses the distance deviation scaled against getHeightDiff, and is set
				// only when some endpoint has columns.
				if ((flags1.constrained) || (flags2.constrained)) {
					double angleAver = scaleDistance(azimuthChain.item
							.getHeightDiff());

					{
						P.setMatrixElement(flags.order, flags.order, angleAver);

					}
				}
				azimuthChain = azimuthChain.next;
			}

			// Each xy-constrained point gets two pseudo-observation rows pinning its x and y
			// corrections to 0, weighted by its inverted covariance; the off-diagonal term is
			// written on both sides to keep P symmetric.
			LinkedChain.Node2<Point2> pointChain = points.head;

			while (pointChain != null) {
				boolean active = true;
				if (params.useWeights && !pointChain.item.valid) {
					active = false;
				}
				if (active) {
					active = pointChain.item.getCoords().xyConstraint;
					if (active) {

						Point2 fixedPoint = pointChain.item;
						ObservationFlags flags = fixedPoint.getFlags();
						int row = flags.order;
						int col = flags.index;

						A.setMatrixElement(row, col, 1);
						L.setVectorElement(row, 0);

						int nextRow = row + 1;
						A.setMatrixElement(nextRow, col + 1, 1);
						L.setVectorElement(nextRow, 0);

						double[] varCov = new double[3];
						fixedPoint.getCovarianceXY(varCov);

						double[] invVarCov = invert2x2(varCov);

						P.setMatrixElement(row, row, invVarCov[0]);
						P.setMatrixElement(row, nextRow, invVarCov[1]);
						P.setMatrixElement(nextRow, row, invVarCov[1]);
						P.setMatrixElement(nextRow, nextRow, invVarCov[2]);

					}
				}
				pointChain = pointChain.next;
			}
		}
	}

	/**
	 * Typed chains; head, size, get and append2, as used in this class, come from LinkedChain.
	 */
	protected class PointList extends LinkedChain<Point2> {

	}

	protected class DirectionList extends LinkedChain<Distance> {

	}

	protected class DistanceList extends LinkedChain<QuasiDistance> {

	}

	protected class HeightList extends LinkedChain<Azimuth> {

	}

	protected class AngleList extends LinkedChain<RightAngle> {

	}

	protected class LineList extends LinkedChain<BacksightAngle> {

	}

	protected class AzimuthList extends LinkedChain<HeightDifference> {

	}

	protected class LevellingList extends LinkedChain<Levelling> {

	}

	/**
	 * Case-insensitive match on getName; the first match in chain order wins, and null means no
	 * point has that name.
	 */
	public Point2 findPoint(String name) {
		LinkedChain.Node2<Point2> _chain = points.head;
		while (_chain != null) {
			if (_chain.item.getName().equalsIgnoreCase(name)) {
				return _chain.item;
			}
			_chain = _chain.next;
		}
		return null;
	}

	/**
	 * validXYOnly limits xy to valid points and markedZOnly limits z to marked points. A component with no
	 * contributor keeps the value set by clear().
	 */
	public Point3D computeMeans(boolean validXYOnly, boolean markedZOnly) {
		// Sums start from setZero3D, so a component with no contributing point stays at zero.
		// Example: xy points (0, 0) and (2, 4) average to (1, 2).
		Point3D result = new Point3D();
		result.setZero3D();
		LinkedChain.Node2<Point2> _chain = points.head;
		int countXY = 0, countZ = 0;
		while (_chain != null) {

			Point2 pt2 = _chain.item;
			Point3 pt3 = pt2.getCoords();
			if ((!validXYOnly || pt2.valid) && (pt3.xyValid)) {
				++countXY;
				result.xCoord += pt3.coords.xCoord;
				result.yCoord += pt3.coords.yCoord;
			}

			if ((!markedZOnly || pt2.marked) && (pt3.zValid)) {
				++countZ;
				result.zCoord += pt3.coords.zCoord;
			}
			_chain = _chain.next;
		}
		if (countXY > 0) {
			result.xCoord /= countXY;
			result.yCoord /= countXY;

		}
		if (countZ > 0) {
			result.zCoord /= countZ;

		}
		return result;
	}

	public BacksightAngle getLine(int index) {
		return lines.get(index);
	}

	public int getLineCount() {
		return lines.size;
	}

	/**
	 * A column is a position column when it lies in [index, index + count) of some point's
	 * constrained flags; e.g. index 3 and count 2 cover columns 3 and 4, while orientation and
	 * scale columns match no point.
	 */
	private boolean isPositionColumn(int column) {
		LinkedChain.Node2<Point2> pointChain = points.head;
		while (pointChain != null) {
			ObservationFlags flags = pointChain.item.getFlags();
			if (flags != null && flags.constrained && column >= flags.index
					&& column < flags.index + flags.count) {
				return true;
			}
			pointChain = pointChain.next;
		}
		return false;
	}

	/**
	 * Finds the element whose row block [order, order + group) contains index, checking points
	 * first and then each observation chain in a fixed order. Null or non-fixed flags are skipped.
	 * Example: a constrained point with order 5 and group 2 answers for rows 5 and 6, and a row
	 * nobody owns gives null.
	 */
	public Observation getObservation(int index) {
		Observation result = null;

		LinkedChain.Node2<Point2> pointChain = points.head;
		while (pointChain != null) {
			Point2 point = pointChain.item;
			ObservationFlags flags = point.getFlags();

			if (flags != null && flags.fixed) {
				if ((index >= flags.order) && index < flags.order + flags.group) {
					result = point;
					break;
				}
			}
			pointChain = pointChain.next;
		}
		if (result != null)
			return result;

		LinkedChain.Node2<Distance> dirChain = directions.head;
		while (dirChain != null) {
			Distance direction = dirChain.item;
			ObservationFlags flags = direction.getFlags();
			if ((flags != null) && flags.fixed) {
				if ((index >= flags.order) && index < flags.order + flags.group) {
					result = direction;
					break;
				}
			}
			dirChain = dirChain.next;
		}
		if (result != null)
			return result;

		LinkedChain.Node2<QuasiDistance> arcChain = distances.head;
		while (arcChain != null) {
			QuasiDistance arc = arcChain.item;
			ObservationFlags flags = arc.getFlags();
			if ((flags != null) && flags.fixed) {
				if ((index >= flags.order) && index < flags.order + flags.group) {
					result = arc;
					break;
				}
			}
			arcChain = arcChain.next;
		}
		if (result != null)
			return result;

		LinkedChain.Node2<Azimuth> azimuthChain = heights.head;
		while (azimuthChain != null) {
			Azimuth azimuth = azimuthChain.item;
			ObservationFlags flags = azimuth.getFlags();

			if ((flags != null && flags.fixed)) {
				if ((index >= flags.order) && index < flags.order + flags.group) {
					result = azimuth;
					break;
				}
			}
			azimuthChain = azimuthChain.next;
		}
		if (result != null)
			return result;
		LinkedChain.Node2<RightAngle> angleChain = angles.head;
		while (angleChain != null) {
			RightAngle rightAngle = angleChain.item;

			ObservationFlags flags = rightAngle.getFlags();
			if ((flags != null) && flags.fixed) {
				if ((index >= flags.order) && index < flags.order + flags.group) {
					result = rightAngle;
					break;
				}
			}
			angleChain = angleChain.next;
		}
		if (result != null)
			return result;

		LinkedChain.Node2<BacksightAngle> lineChain = lines.head;
		while (lineChain != null) {
			BacksightAngle line = lineChain.item;
			ObservationFlags flags = line.getFlags();
			if ((flags != null) && flags.fixed) {
				if ((index >= flags.order) && index < flags.order + flags.group) {
					result = line;
					break;
				}
			}
			lineChain = lineChain.next;
		}
		if (result != null)
			return result;

		LinkedChain.Node2<HeightDifference> azObsChain = azimuths.head;

		while (azObsChain != null) {
			HeightDifference azimuth = azObsChain.item;
			ObservationFlags flags = azimuth.getFlags();
			if ((flags != null) && flags.fixed) {
				if ((index >= flags.order) && index < flags.order + flags.group) {
					result = azimuth;
					break;
				}
			}
			azObsChain = azObsChain.next;
		}
		if (result != null)
			return result;

		LinkedChain.Node2<Levelling> lvlChain = levellings.head;
		while (lvlChain != null) {
			Levelling levelling = lvlChain.item;
			ObservationFlags flags = levelling.getFlags();
			if ((flags != null) && flags.fixed) {
				if ((index >= flags.order) && index < flags.order + flags.group) {
					result = levelling;
					break;
				}
			}
			lvlChain = lvlChain.next;
		}
		if (result != null)
			return result;

		return null;
	}

	/**
	 * Matches by object identity, so the direction matters: from and to swapped find nothing.
	 * Angles match when from is the vertex and to is either outer point.
	 */
	public List<Observation> findObservations(Point2 from, Point2 to) {
		ArrayList<Observation> list = new ArrayList<Observation>(32);
		LinkedChain.Node2<Distance> directionChain = directions.head;
		while (directionChain != null) {
			Distance direction = directionChain.item;
			if ((direction.fromPoint == from) && (direction.toPoint == to)) {
				list.add(direction);
			}
			directionChain = directionChain.next;
		}
		LinkedChain.Node2<QuasiDistance> arcChain = distances.head;
		while (arcChain != null) {
			QuasiDistance arc = arcChain.item;
			if ((arc.fromPoint == from) && (arc.toPoint == to)) {
				list.add(arc);
			}
			arcChain = arcChain.next;
		}
		LinkedChain.Node2<Azimuth> azimuthChain = heights.head;
		while (azimuthChain != null) {
			azimuthChain = azimuthChain.next;
		}
		LinkedChain.Node2<RightAngle> angleChain = angles.head;
		while (angleChain != null) {
			RightAngle angle = angleChain.item;
			if ((angle.vertexPoint == from) && (angle.fromPoint == to || angle.toPoint == to)) {
				list.add(angle);
			}
			angleChain = angleChain.next;
		}
		LinkedChain.Node2<BacksightAngle> lineChain = lines.head;
		while (lineChain != null) {
			BacksightAngle line = lineChain.item;
			if ((line.fromPoint == from) && (line.toPoint == to)) {
				list.add(line);
			}
			lineChain = lineChain.next;
		}

		LinkedChain.Node2<HeightDifference> azObsChain = azimuths.head;
		while (azObsChain != null) {
			HeightDifference azimuth = azObsChain.item;
			if ((azimuth.fromPoint == from) && (azimuth.toPoint == to)) {
				list.add(azimuth);
			}
			azObsChain = azObsChain.next;
		}
		return list;
	}

	/**
	 * Uses the same ordinal mapping as setParameter; unmapped ordinals yield NaN, not an
	 * exception.
	 */
	public double getParameterValue(ParameterId id) {
		double result;
		switch (id.ordinal()) {
		case 1:
			result = parameters.distance;
			break;
		case 2:
			result = parameters.angle;
			break;
		case 3:
			result = parameters.coordXX;
			break;
		case 4:
			result = parameters.coordXY;
			break;
		case 6:
			result = parameters.coordXZ;
			break;
		case 9:
			result = parameters.coordYY;
			break;
		case 10:
			result = parameters.coordYZ;
			break;
		case 11:
			result = parameters.coordZZ;
			break;
		case 12:
			result = parameters.levelling;
			break;
		default:
			result = Double.NaN;
			break;
		}

		return result;
	}

}
