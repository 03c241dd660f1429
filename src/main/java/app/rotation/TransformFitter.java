/*
 * Fits a two-dimensional point mapping to a list of sample point pairs, then maps points forward
 * and backward through the fitted map. Callers add samples with addSample, choose a method through
 * setConfig or setModel, and call fit. fit dispatches on the ordinal of the configured CalcMethod
 * and solves a small least-squares system for the rigid, rigid-motion, similarity-named or affine
 * models, storing the map in result.data. The dirty flag gates every transform: while it is false,
 * points are copied unchanged and false is returned. After a successful fit, computeErrors pushes
 * each sample through both directions and keeps per-axis residual figures in forwardError and
 * backwardError.
 */
package app.rotation;

import app.files.Point2D;
import app.transform.AffineMap;
import app.transform.BilinearMap;
import app.transform.EnumDispatchMap;
import app.transform.HomographyMap;
import app.transform.RigidMap;
import app.transform.RigidMotionMap;
import app.transform.SimilarityMap;
import app.transform.TransformFunction;
import app.util.Interpolator2;

import config.ApnInfo;

import java.util.ArrayList;
import java.util.List;

import linalg.Matrix2;
import linalg.MatrixSolver;

import numeric.MathUtil;

import options.FitOptions;

import org.apache.commons.math3.linear.ArrayRealVector;

import survey.network.MatrixHolder;

public class TransformFitter
{
   /**
    * Starts with no samples, no usable model and zero errors. addSample, fit and the transforms
    * all cast data.method to CalcMethod, so the configuration must hold one before they are
    * called; setConfig replaces it.
    */
   public TransformFitter()
   {
      samples = new ArrayList<TransformOptions>();
      data = new ApnInfo(4);
      dirty = false;
      // result.data is later set to either a single TransformFunction or an array of two, and the
      // transform methods branch on which of the two it holds.
      result = new MatrixHolder(5, null);
      forwardError = new Point2D();
      backwardError = new Point2D();
   }

   /* add a sample to the averaging process */
   public int addSample(TransformOptions sample)
   {
      /* limit capping */
      if (samples.size() >= CAP_MAX_SAMPLES) return -1;

      if (!samples.add(sample)) return -1;

      /* the current fit is no longer valid */
      dirty = false;

      // The cases are enum ordinals, so they depend on the declaration order of CalcMethod;
      // reordering that enum changes which methods get their scale forced non-negative here.
      switch (((CalcMethod) data.method).ordinal())
      {
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
         case 18:
         case 19:
         case 20:
         case 21:
            /* never allow negative values */
            sample.scale = Math.abs(sample.scale);
            break;

         case 3:
            // Samples for ordinal 3 must carry a Threshold in options rather than a point pair;
            // any other options type makes this cast throw ClassCastException.
            TransformOptions.Threshold pdata = (TransformOptions.Threshold) sample.options;
            pdata.value = Math.abs(pdata.value);
            break;
      }

      // The first stored sample returns 0, the second 1, and so on, because the new entry is
      // always at the end of the list.
      return samples.size() - 1;
   }

   /* forward transformation */
   public boolean transformPoint(final Point2D src, Point2D dst)
   {
      // A null src or dst returns false without writing anything.
      if (null == src || null == dst) return false;

      // Without a valid model the destination receives the source unchanged, but false is still
      // returned, so callers can tell an identity copy from a real mapping.
      if (!dirty)
      {
         /* no fitted model: identity copy */
         dst.set(src);
         return false;
      }
      else
      {
         Point2D s = new Point2D(src);

         /* transform */
         if (result.data instanceof TransformFunction)
         {
            // A single map handles the forward direction itself, and its boolean result becomes
            // this method's result.
            return ((TransformFunction)(result.data)).transformForward((CalcMethod) data.method, s, dst);
         }
         else if (result.data instanceof TransformFunction[])
         {
            // When result holds an array, element 0 serves forward transforms and element 1 serves
            // inverse ones, matching the two-map array that setModel stores for ordinal 4.
            TransformFunction pfit = ((TransformFunction[])(result.data))[0];

            return pfit.transformForward((CalcMethod) data.method, s, dst);
         }
      }
      // Reached only when result.data is neither a TransformFunction nor an array of them. For
      // example, after the default case of fit with no earlier model, result.data is still null,
      // so this returns false and leaves dst untouched.
      return false;
   }

   /* inverse transformation */
   public boolean inverseTransformPoint(final Point2D src, Point2D dst)
   {
      // Only src is checked here, so dst must be non-null on every path.
      if (null == src) return false;

      if (!dirty)
      {
         /* no fitted model: identity copy */
         dst.set(src);
         return false;
      }
      else
      {
         Point2D s = new Point2D(src);

         /* transformReverse */
         if (result.data instanceof TransformFunction)
         {
            return ((TransformFunction)(result.data)).transformInverse((CalcMethod) data.method, s, dst);
         }
         else if (result.data instanceof TransformFunction[])
         {
            // Element 1 of a map array is the inverse partner of element 0, which transformPoint
            // uses.
            TransformFunction pfit = ((TransformFunction[])(result.data))[1];

            return pfit.transformInverse((CalcMethod) data.method, s, dst);
         }
      }
      return false;
   }

   /* calculate errors */
   private boolean computeErrors()
   {
      // Runs only while a model is marked valid; otherwise it returns false and leaves both error
      // points as they were. fit sets dirty before calling this, which is why errors can be
      // computed at all.
      if (dirty)
      {
         int s;
         int noofsamples = samples.size();

         Point2D tp = new Point2D();

         // The sums restart from zero on every call, so a refit never adds onto the previous run's
         // residuals.
         forwardError.xCoord = forwardError.yCoord = 0.0;
         backwardError.xCoord = backwardError.yCoord = 0.0;

         /* for each point in x and y do */
         switch (((CalcMethod) data.method).ordinal())
         {
            // Every point-pair method shares one loop. Ordinal 0 and any ordinal above 21 match no
            // case, so for them all four sums stay zero and the reported errors are 0 (or NaN with
            // no samples).
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
               for (s = 0; s < noofsamples; s++)
               {
                  TransformOptions.PointPair pair = (TransformOptions.PointPair) samples.get(s).options;

                  // tp is reused for both directions, so the forward residual must be taken before
                  // the inverse call below overwrites it.
                  transformPoint(pair.first, tp);

                  /* forward residual */
                  double dx = pair.second.xCoord - tp.xCoord;
                  double dy = pair.second.yCoord - tp.yCoord;
                  // Example: a sample (0,0)->(3,4) whose source maps forward to (1,1) adds 4 to
                  // the x sum and 9 to the y sum.
                  forwardError.xCoord = dx * dx + forwardError.xCoord;
                  forwardError.yCoord = dy * dy + forwardError.yCoord;

                  /* backward residual */
                  inverseTransformPoint(pair.second, tp);
                  dx = pair.first.xCoord - tp.xCoord;
                  dy = pair.first.yCoord - tp.yCoord;
                  backwardError.xCoord = dx * dx + backwardError.xCoord;
                  backwardError.yCoord = dy * dy + backwardError.yCoord;
               }

               break;

            case 3:
               // In this branch only forwardError.xCoord is updated, through
               // Interpolator2.interpolate. The y sum and both backward sums stay at zero.
               for (s = 0; s < noofsamples; s++)
               {
                  TransformOptions.Threshold scalar = (TransformOptions.Threshold) samples.get(s).options;
                  Point2D p1 = new Point2D();
                  Point2D p2 = new Point2D();

                  transformPoint(null, p1);
                  transformPoint(null, p2);

                  double dx = p1.xCoord - p2.xCoord;
                  double dy = p1.yCoord - p2.yCoord;
                  double dist = MathUtil.sqrtSum(dy, dy, dx * dx);

                  forwardError.xCoord = Interpolator2.interpolate(
                        dist,
                        scalar.value,
                        dist - scalar.value,
                        forwardError.xCoord);
               }
               break;
         }

         /* negative sums mark an invalid result */
         if (forwardError.xCoord < 0.0)
         {
            // Replacing a negative sum before the square root below keeps Math.sqrt from returning
            // NaN.
            forwardError.xCoord = 9999.0;
         }

         if (forwardError.yCoord < 0.0)
         {
            forwardError.yCoord = 9999.0;
         }

         if (backwardError.xCoord < 0.0)
         {
            backwardError.xCoord = 9999.0;
         }

         if (backwardError.yCoord < 0.0)
         {
            backwardError.yCoord = 9999.0;
         }

         // Each reported error is the square root of the summed squares divided by the sample
         // count, not by its root. Example: x residuals 2 and 0 over two samples give sqrt(4)/2 =
         // 1.0. With no samples this is 0/0, which yields NaN.
         forwardError.xCoord = Math.sqrt(forwardError.xCoord) / (double) noofsamples;
         forwardError.yCoord = Math.sqrt(forwardError.yCoord) / (double) noofsamples;
         backwardError.xCoord = Math.sqrt(backwardError.xCoord) / (double) noofsamples;
         backwardError.yCoord = Math.sqrt(backwardError.yCoord) / (double) noofsamples;

         return true;
      }

      return false;
   }

   /*  reset the view */
   public void reset(boolean samplesLocked)
   {
      // Keeps the samples when samplesLocked is true and otherwise empties the list. In both cases
      // it marks the model invalid and zeroes both errors. result.data is left in place but is
      // ignored by the transforms until dirty is set again.
      if (!samplesLocked)
      {
         samples.clear();
      }

      dirty = false;
      forwardError.setZero();
      backwardError.setZero();
   }

   /* fits the model of the configured method to the samples and computes the errors */
   public boolean fit()
   {
      // Returns true only when a model was marked valid and computeErrors ran. Any failing
      // ordinal, or one without a fitting branch, leaves dirty false so the transforms become
      // identity copies. result.data keeps whatever map it held before, because each branch
      // assigns it only on success.
      boolean dirtySuccess = false;
      // Cleared first so that any failure below, including an exception escaping one of the casts,
      // leaves the transforms in identity mode rather than using a stale model.
      dirty = false;
      boolean locked = ((FitOptions) data.options).enabled;

      // Case labels are CalcMethod ordinals, as in addSample, so both switches must change
      // together if the enum order changes.
      switch (((CalcMethod) data.method).ordinal())
      {
         /* rigid */
         case 1:
         case 8:
         {
            RigidMap rigid = new RigidMap();
            CalcMethod m = (CalcMethod) data.method;
            List<TransformOptions> smp = samples;
            int i, n = smp.size();

            // One sample fixes only a translation: rotation is identity, the shift is the target
            // point, and the origin is the sample's source point.
            if (n == 1)
            {
               TransformOptions.PointPair first = (TransformOptions.PointPair) smp.get(0).options;
               rigid.origin.xCoord = first.first.xCoord;
               rigid.origin.yCoord = first.first.yCoord;
               rigid.cosAngle = 1.0;
               rigid.sinAngle = 0.0;
               rigid.offsetX = first.second.xCoord;
               rigid.offsetY = first.second.yCoord;
               dirtySuccess = true;
            }
            else if (n < 2)
            {
               // Only n == 0 reaches this branch, since n == 1 is handled above.
               dirtySuccess = false;
            }
            else
            {
               // bv stays at (0,0) in this branch, so target points enter the system uncentred and
               // the solved offsets are absolute target coordinates.
               Point2D av = new Point2D(0.0F, 0.0F), bv = new Point2D(0.0F, 0.0F);

               /* calculate average point */
               if (n == 2)
               {
                  // With exactly two samples the reference point is the first source point; with
                  // three or more it is the centroid. Example: sources (0,0), (4,2) and (2,4) give
                  // av = (2,2).
                  TransformOptions.PointPair first = (TransformOptions.PointPair) smp.get(0).options;
                  av.xCoord = first.first.xCoord;
                  av.yCoord = first.first.yCoord;
               }
               else
               {
                  for (i = 0; i < n; i++)
                  {
                     av.xCoord += ((TransformOptions.PointPair) smp.get(i).options).first.xCoord;
                     av.yCoord += ((TransformOptions.PointPair) smp.get(i).options).first.yCoord;
                  }
                  av.xCoord = av.xCoord / (double)(n);
                  av.yCoord = av.yCoord / (double)(n);
               }

               /* set up Ax=b */
               Matrix2 tmp = new Matrix2(4, 4);
               ArrayRealVector t2 = new ArrayRealVector(4);

               // Accumulates the normal equations for unknowns (c, s, offsetX, offsetY) under the
               // model tx = c*dx - s*dy + offsetX, ty = s*dx + c*dy + offsetY. Entries (2,2) and
               // (3,3) grow by one per sample, so they end up equal to n. c and s are solved
               // freely, and nothing forces c*c + s*s to equal 1.
               for (i = 0; i < n; i++)
               {
                  TransformOptions.PointPair pair = (TransformOptions.PointPair) smp.get(i).options;
                  double dx = pair.first.xCoord - av.xCoord;
                  double dy = pair.first.yCoord - av.yCoord;
                  double tx = pair.second.xCoord - bv.xCoord;
                  double ty = pair.second.yCoord - bv.yCoord;
                  double sq = dy * dy + dx * dx;

                  tmp.addToEntry(0, 0, sq);
                  tmp.addToEntry(0, 1, 0.0);
                  tmp.addToEntry(0, 2, dx);
                  tmp.addToEntry(0, 3, dy);

                  tmp.addToEntry(1, 0, 0.0);
                  tmp.addToEntry(1, 1, sq);
                  double ndy = -dy;
                  tmp.addToEntry(1, 2, ndy);
                  tmp.addToEntry(1, 3, dx);

                  tmp.addToEntry(2, 0, dx);
                  tmp.addToEntry(2, 1, ndy);
                  tmp.addToEntry(2, 2, 1.0);
                  tmp.addToEntry(2, 3, 0.0);

                  tmp.addToEntry(3, 0, dy);
                  tmp.addToEntry(3, 1, dx);
                  tmp.addToEntry(3, 2, 0.0);
                  tmp.addToEntry(3, 3, 1.0);

                  t2.addToEntry(0, dy * ty + dx * tx);
                  t2.addToEntry(1, dx * ty - dy * tx);
                  t2.addToEntry(2, tx);
                  t2.addToEntry(3, ty);
               }

               try
               {
                  // A solver exception is printed and swallowed. dirtySuccess then stays false,
                  // because nothing in this branch set it before the solve.
                  ArrayRealVector rv = new MatrixSolver(tmp).getSolver().solve(t2);

                  rigid.origin.xCoord = av.xCoord;
                  rigid.origin.yCoord = av.yCoord;
                  rigid.cosAngle = rv.getEntry(0);
                  rigid.sinAngle = rv.getEntry(1);
                  rigid.offsetX = rv.getEntry(2);
                  rigid.offsetY = rv.getEntry(3);
                  dirtySuccess = true;
               }
               catch (Exception ex)
               {
                  ex.printStackTrace();
               }
            }

            // The previous map in result.data is replaced only on success.
            if (dirtySuccess) result.data = rigid;
         }
         break;

         /* similarity */
         case 2:
         case 10:
         {
            // Despite the field names, this branch fits six independent unknowns: tx = scale*dx +
            // rotationCos*dy + offsetX and ty = shear*dx + rotationSin*dy + offsetY. Here dx and
            // dy are centred on the source centroid, while targets stay uncentred.
            SimilarityMap sim = new SimilarityMap();
            CalcMethod m = (CalcMethod) data.method;
            List<TransformOptions> smp = samples;
            int i, n = smp.size();

            /* need at least two samples */
            if (n >= 2)
            {
               /* calculate average point */
               Point2D av = new Point2D(0.0F, 0.0F);

               // The centroid is taken over all samples here, including the two-sample case,
               // unlike the rigid branches.
               for (i = 0; i < n; i++)
               {
                  av.xCoord += ((TransformOptions.PointPair) smp.get(i).options).first.xCoord;
                  av.yCoord += ((TransformOptions.PointPair) smp.get(i).options).first.yCoord;
               }
               av.xCoord = av.xCoord / (double)(n);
               av.yCoord = av.yCoord / (double)(n);

               /* set up Ax=b */
               Matrix2 tmp = new Matrix2(6, 6);
               ArrayRealVector t2 = new ArrayRealVector(6);

               double dx, dy, tx, ty;

               /* offsets */
               for (i = 0; i < n; i++)
               {
                  TransformOptions.PointPair pair = (TransformOptions.PointPair) smp.get(i).options;
                  dx = pair.first.xCoord - av.xCoord;
                  dy = pair.first.yCoord - av.yCoord;
                  tx = pair.second.xCoord;
                  ty = pair.second.yCoord;

                  tmp.addToEntry(0, 0, dx * dx);
                  tmp.addToEntry(0, 1, dx * dy);
                  tmp.addToEntry(0, 2, 0);
                  tmp.addToEntry(0, 3, 0);
                  tmp.addToEntry(0, 4, dx);
                  tmp.addToEntry(0, 5, 0);

                  tmp.addToEntry(1, 0, dx * dy);
                  tmp.addToEntry(1, 1, dy * dy);
                  tmp.addToEntry(1, 2, 0);
                  tmp.addToEntry(1, 3, 0);
                  tmp.addToEntry(1, 4, dy);
                  tmp.addToEntry(1, 5, 0);

                  tmp.addToEntry(2, 0, 0);
                  tmp.addToEntry(2, 1, 0);
                  tmp.addToEntry(2, 2, dy * dy);
                  tmp.addToEntry(2, 3, dx * dy);
                  tmp.addToEntry(2, 4, 0);
                  tmp.addToEntry(2, 5, dy);

                  tmp.addToEntry(3, 0, 0);
                  tmp.addToEntry(3, 1, 0);
                  tmp.addToEntry(3, 2, dx * dy);
                  tmp.addToEntry(3, 3, dx * dx);
                  tmp.addToEntry(3, 4, 0);
                  tmp.addToEntry(3, 5, dx);

                  tmp.addToEntry(4, 0, dx);
                  tmp.addToEntry(4, 1, dy);
                  tmp.addToEntry(4, 2, 0);
                  tmp.addToEntry(4, 3, 0);
                  tmp.addToEntry(4, 4, 1);
                  tmp.addToEntry(4, 5, 0);

                  tmp.addToEntry(5, 0, 0);
                  tmp.addToEntry(5, 1, 0);
                  tmp.addToEntry(5, 2, dy);
                  tmp.addToEntry(5, 3, dx);
                  tmp.addToEntry(5, 4, 0);
                  tmp.addToEntry(5, 5, 1);

                  t2.addToEntry(0, tx * dx);
                  t2.addToEntry(1, tx * dy);
                  t2.addToEntry(2, ty * dy);
                  t2.addToEntry(3, ty * dx);
                  t2.addToEntry(4, tx);
                  t2.addToEntry(5, ty);
               }

               try
               {
                  // The same exception handling applies as in the rigid branch, but failure is set
                  // explicitly here.
                  ArrayRealVector rv = new MatrixSolver(tmp).getSolver().solve(t2);

                  sim.origin.xCoord = av.xCoord;
                  sim.origin.yCoord = av.yCoord;
                  sim.scale = rv.getEntry(0);
                  sim.rotationCos = rv.getEntry(1);
                  sim.rotationSin = rv.getEntry(2);
                  sim.shear = rv.getEntry(3);
                  sim.offsetX = rv.getEntry(4);
                  sim.offsetY = rv.getEntry(5);

                  /* a singular transform is rejected */
                  if (sim.rotationCos * sim.shear - sim.scale * sim.rotationSin == 0.0)
                  {
                     dirtySuccess = false;
                  }
                  else
                  {
                     dirtySuccess = true;
                  }
               }
               catch (Exception ex)
               {
                  ex.printStackTrace();
                  dirtySuccess = false;
               }
            }
            else
            {
               dirtySuccess = false;
            }

            if (dirtySuccess) result.data = sim;
         }
         break;

         // Ordinal 3 builds no model, so fit returns false and the earlier result.data stays
         // unused.
         case 3:
         {
            CalcMethod m = (CalcMethod) data.method;
            dirtySuccess = false;
         }
         break;

         /* bilinear */
         case 4:
         {
            // The two bilinear maps are created but no fit runs, so this ordinal always makes fit
            // return false; only setModel can install a bilinear pair.
            BilinearMap[] maps = { new BilinearMap(), new BilinearMap() };
            BilinearMap bilinear = maps[0];
            CalcMethod m = (CalcMethod) data.method;
            dirtySuccess = false;
         }
         break;

         /* rigid motion */
         case 5:
         case 9:
         {
            // Uses the same 4x4 system as the rigid branch. The difference is that targets are
            // centred on bv and that bv is stored in translation, so offsets come out relative to
            // the target reference point.
            RigidMotionMap rigidMotion = new RigidMotionMap();
            CalcMethod m = (CalcMethod) data.method;
            List<TransformOptions> smp = samples;
            int i, n = smp.size();

            if (n != 1)
            {
               if (n >= 2)
               {
                  Point2D av = new Point2D(0.0F, 0.0F), bv = new Point2D(0.0F, 0.0F);

                  /* calculate average points */
                  if (n == 2)
                  {
                     TransformOptions.PointPair first = (TransformOptions.PointPair) smp.get(0).options;
                     av.xCoord = first.first.xCoord;
                     av.yCoord = first.first.yCoord;
                     bv.xCoord = first.second.xCoord;
                     bv.yCoord = first.second.yCoord;
                  }
                  else
                  {
                     for (i = 0; i < n; i++)
                     {
                        av.xCoord += ((TransformOptions.PointPair) smp.get(i).options).first.xCoord;
                        av.yCoord += ((TransformOptions.PointPair) smp.get(i).options).first.yCoord;
                     }
                     av.xCoord = av.xCoord / (double)(n);
                     av.yCoord = av.yCoord / (double)(n);

                     for (i = 0; i < n; i++)
                     {
                        bv.xCoord += ((TransformOptions.PointPair) smp.get(i).options).second.xCoord;
                        bv.yCoord += ((TransformOptions.PointPair) smp.get(i).options).second.yCoord;
                     }
                     bv.xCoord = bv.xCoord / (double)(n);
                     bv.yCoord = bv.yCoord / (double)(n);
                  }

                  /* set up Ax=b */
                  Matrix2 tmp = new Matrix2(4, 4);
                  ArrayRealVector t2 = new ArrayRealVector(4);

                  for (i = 0; i < n; i++)
                  {
                     TransformOptions.PointPair pair = (TransformOptions.PointPair) smp.get(i).options;
                     double dx = pair.first.xCoord - av.xCoord;
                     double dy = pair.first.yCoord - av.yCoord;
                     double tx = pair.second.xCoord - bv.xCoord;
                     double ty = pair.second.yCoord - bv.yCoord;
                     double sq = dy * dy + dx * dx;

                     tmp.addToEntry(0, 0, sq);
                     tmp.addToEntry(0, 1, 0.0);
                     tmp.addToEntry(0, 2, dx);
                     tmp.addToEntry(0, 3, dy);

                     tmp.addToEntry(1, 0, 0.0);
                     tmp.addToEntry(1, 1, sq);
                     double ndy = -dy;
                     tmp.addToEntry(1, 2, ndy);
                     tmp.addToEntry(1, 3, dx);

                     tmp.addToEntry(2, 0, dx);
                     tmp.addToEntry(2, 1, ndy);
                     tmp.addToEntry(2, 2, 1.0);
                     tmp.addToEntry(2, 3, 0.0);

                     tmp.addToEntry(3, 0, dy);
                     tmp.addToEntry(3, 1, dx);
                     tmp.addToEntry(3, 2, 0.0);
                     tmp.addToEntry(3, 3, 1.0);

                     t2.addToEntry(0, dy * ty + dx * tx);
                     t2.addToEntry(1, dx * ty - dy * tx);
                     t2.addToEntry(2, tx);
                     t2.addToEntry(3, ty);
                  }

                  try
                  {
                     ArrayRealVector rv = new MatrixSolver(tmp).getSolver().solve(t2);

                     rigidMotion.origin.xCoord = av.xCoord;
                     rigidMotion.origin.yCoord = av.yCoord;
                     rigidMotion.cosAngle = rv.getEntry(0);
                     rigidMotion.sinAngle = rv.getEntry(1);
                     rigidMotion.offsetX = rv.getEntry(2);
                     rigidMotion.offsetY = rv.getEntry(3);
                     rigidMotion.translation.xCoord = bv.xCoord;
                     rigidMotion.translation.yCoord = bv.yCoord;
                     dirtySuccess = true;
                  }
                  catch (Exception ex)
                  {
                     ex.printStackTrace();
                     dirtySuccess = false;
                  }
               }
               else
               {
                  // Only n == 0 reaches this branch, since n == 1 goes to the else below.
                  dirtySuccess = false;
               }
            }
            else
            {
               // One sample yields identity rotation, zero offsets and a translation equal to the
               // target point, anchored at the source point.
               TransformOptions.PointPair first = (TransformOptions.PointPair) smp.get(0).options;
               rigidMotion.origin.xCoord = first.first.xCoord;
               rigidMotion.origin.yCoord = first.first.yCoord;
               rigidMotion.cosAngle = 1.0;
               rigidMotion.sinAngle = 0.0;
               rigidMotion.offsetX = 0.0;
               rigidMotion.offsetY = 0.0;
               rigidMotion.translation.xCoord = first.second.xCoord;
               rigidMotion.translation.yCoord = first.second.yCoord;
               dirtySuccess = true;
            }

            if (dirtySuccess) result.data = rigidMotion;
         }
         break;

         case 6:
         {
            CalcMethod m = (CalcMethod) data.method;
            dirtySuccess = false;
         }
         break;

         /* affine */
         case 7:
         case 18:
         {
            AffineMap aff = new AffineMap();
            CalcMethod m = (CalcMethod) data.method;
            List<TransformOptions> smp = samples;
            int i, n = smp.size();

            /* need more than three samples for an affine transform */
            if (n > 3)
            {
               // Weighted mode uses each sample's scale as its weight. addSample forces scale
               // non-negative for ordinals 8 to 14 and 18 to 21.
               boolean weighted = ((m == CalcMethod.GFXROTTRSL_OPT_CALCMETHOD_AFFINE_WEIGHTED) ? (true) : (false));
               double wn;

               /* calculate weight normalization */
               if (weighted)
               {
                  // Example: four samples with scales 1, 1, 1 and 1 give wn = 4 and weights of
                  // 0.25 each. A zero total falls back to 1 to avoid division by zero. Dividing
                  // every weight by wn scales both sides of the system equally, so only the ratios
                  // between scales affect the solution.
                  wn = 0.0;

                  for (i = 0; i < n; i++)
                  {
                     wn += smp.get(i).scale;
                  }

                  if (wn == 0.0)
                  {
                     wn = 1.0;
                  }
               }
               else
               {
                  wn = 1.0;
               }

               /* set up Ax=b */
               Matrix2 tmp = new Matrix2(6, 6);
               ArrayRealVector t2 = new ArrayRealVector(6);

               double w, x, y, tx, ty;

               // Accumulates the weighted normal equations for tx = scaleX*x + skewX*y + offsetX
               // and ty = skewY*x + scaleY*y + offsetY, using raw, uncentred coordinates. The x
               // and y halves are independent 3x3 blocks inside the 6x6 matrix.
               for (i = 0; i < n; i++)
               {
                  TransformOptions sample = smp.get(i);
                  TransformOptions.PointPair pair = (TransformOptions.PointPair) sample.options;

                  w = weighted ? sample.scale / wn : 1.0;
                  x = pair.first.xCoord;
                  y = pair.first.yCoord;
                  tx = pair.second.xCoord;
                  ty = pair.second.yCoord;

                  double wx = w * x;
                  double wxx = x * wx;
                  double wxy = wx * y;
                  double wy = w * y;
                  double wyy = y * wy;
                  double w1 = w * 1.0;

                  tmp.addToEntry(0, 0, wxx);
                  tmp.addToEntry(0, 1, wxy);
                  tmp.addToEntry(0, 2, wx);
                  tmp.addToEntry(0, 3, 0);
                  tmp.addToEntry(0, 4, 0);
                  tmp.addToEntry(0, 5, 0);

                  tmp.addToEntry(1, 0, wxy);
                  tmp.addToEntry(1, 1, wyy);
                  tmp.addToEntry(1, 2, wy);
                  tmp.addToEntry(1, 3, 0);
                  tmp.addToEntry(1, 4, 0);
                  tmp.addToEntry(1, 5, 0);

                  tmp.addToEntry(2, 0, wx);
                  tmp.addToEntry(2, 1, wy);
                  tmp.addToEntry(2, 2, w1);
                  tmp.addToEntry(2, 3, 0);
                  tmp.addToEntry(2, 4, 0);
                  tmp.addToEntry(2, 5, 0);

                  tmp.addToEntry(3, 0, 0);
                  tmp.addToEntry(3, 1, 0);
                  tmp.addToEntry(3, 2, 0);
                  tmp.addToEntry(3, 3, wxx);
                  tmp.addToEntry(3, 4, wxy);
                  tmp.addToEntry(3, 5, wx);

                  tmp.addToEntry(4, 0, 0);
                  tmp.addToEntry(4, 1, 0);
                  tmp.addToEntry(4, 2, 0);
                  tmp.addToEntry(4, 3, wxy);
                  tmp.addToEntry(4, 4, wyy);
                  tmp.addToEntry(4, 5, wy);

                  tmp.addToEntry(5, 0, 0);
                  tmp.addToEntry(5, 1, 0);
                  tmp.addToEntry(5, 2, 0);
                  tmp.addToEntry(5, 3, wx);
                  tmp.addToEntry(5, 4, wy);
                  tmp.addToEntry(5, 5, w1);

                  t2.addToEntry(0, wx * tx);
                  t2.addToEntry(1, wy * tx);
                  t2.addToEntry(2, w * tx);
                  t2.addToEntry(3, wx * ty);
                  t2.addToEntry(4, wy * ty);
                  t2.addToEntry(5, w * ty);
               }

               try
               {
                  ArrayRealVector rv = new MatrixSolver(tmp).getSolver().solve(t2);

                  aff.scaleX = rv.getEntry(0);
                  aff.skewX = rv.getEntry(1);
                  aff.offsetX = rv.getEntry(2);
                  aff.skewY = rv.getEntry(3);
                  aff.scaleY = rv.getEntry(4);
                  aff.offsetY = rv.getEntry(5);

                  /* a singular transform is rejected */
                  if (aff.scaleX * aff.scaleY - aff.skewY * aff.skewX != 0.0)
                  {
                     dirtySuccess = true;
                  }
                  else
                  {
                     dirtySuccess = false;
                  }
               }
               catch (Exception ex)
               {
                  ex.printStackTrace();
                  dirtySuccess = false;
               }
            }
            else
            {
               // Reached with three or fewer samples, because this branch requires at least four.
               dirtySuccess = false;
            }

            if (dirtySuccess) result.data = aff;
         }
         break;

         // These ordinals build no model, so fit returns false.
         case 11:
         case 12:
         {
            CalcMethod m = (CalcMethod) data.method;
         }
         break;

         case 13:
         case 14:
         case 20:
         case 21:
         {
            // No map is fitted or stored for these ordinals, so fit returns false.
            EnumDispatchMap[] maps = { new EnumDispatchMap(), new EnumDispatchMap() };
            EnumDispatchMap dispatch = maps[0];
            CalcMethod m = (CalcMethod) data.method;
         }
         break;

         // No model is built for these ordinals either; dirtySuccess stays false.
         case 15:
         case 16:
         case 17:
         {
            CalcMethod m = (CalcMethod) data.method;
         }
         break;

         // Fitting builds no map for ordinal 19, although setModel accepts a prebuilt
         // HomographyMap for it.
         case 19:
         {
            CalcMethod m = (CalcMethod) data.method;
         }
         break;

         default:
            // Ordinal 0 and any ordinal above 21 succeed without building a map, so computeErrors
            // and the transforms use whatever result.data already holds.
            dirtySuccess = true;
            break;
      }

      // dirty must be set before computeErrors is called, because computeErrors and transformPoint
      // both return early while it is false.
      if (dirtySuccess)
      {
         /* the model is valid */
         dirty = true;

         /* compute errors */
         return computeErrors();
      }

      return dirtySuccess;
   }

   /**
    * Returns the holder object itself, so changes the caller makes to its data affect later
    * transforms.
    */
   public MatrixHolder getResult()
   {
      return result;
   }

   /**
    * Installs a prebuilt map instead of fitting one. It accepts ordinals 1, 8, 4, 7, 18 and 19 and
    * returns false, changing nothing, for all others. Each accepted case resets first, keeping
    * samples only when keepSamples is true, and marks the model valid without running
    * computeErrors, so both errors read zero afterwards. res.data must hold the map type matching
    * the ordinal, and for ordinal 4 an array of at least two bilinear maps (forward first, inverse
    * second).
    */
   public boolean setModel(CalcMethod method, MatrixHolder res, boolean keepSamples)
   {
      switch (method.ordinal())
      {
         /* rigid */
         case 1:
         case 8:
            reset(keepSamples);
            this.data.method = method;
            dirty = true;
            this.result.data = new RigidMap((RigidMap) res.data);
            return true;

         /* bilinear, kept as a pair of maps */
         case 4:
            reset(keepSamples);
            this.data.method = CalcMethod.GFXROTTRSL_OPT_CALCMETHOD_BILINEAR;
            dirty = true;
            BilinearMap[] maps = (BilinearMap[]) res.data;
            this.result.data = new BilinearMap[] { new BilinearMap(maps[0]), new BilinearMap(maps[1]) };
            return true;

         /* affine */
         case 7:
         case 18:
            reset(keepSamples);
            this.data.method = method;
            dirty = true;
            this.result.data = new AffineMap((AffineMap) res.data);
            return true;

         case 19:
            reset(keepSamples);
            this.data.method = method;
            dirty = true;
            this.result.data = new HomographyMap((HomographyMap) res.data);
            return true;

         default:
            return false;
      }
   }

   /**
    * Takes the given configuration object itself rather than a copy, so later changes to it by the
    * caller change which branch fit and addSample take.
    */
   public void setConfig(ApnInfo data)
   {
      this.data = data;

      /* redo underlying data structure */
      reset(true);
   }

   /**
    * Per-axis forward residual figure written by computeErrors and zeroed by reset.
    */
   private Point2D forwardError;
   /**
    * Per-axis backward residual figure written by computeErrors and zeroed by reset.
    */
   private Point2D backwardError;

   /**
    * Capped at CAP_MAX_SAMPLES by addSample. Each entry's options must be a PointPair for the
    * point-pair ordinals, or a Threshold for ordinal 3.
    */
   private List<TransformOptions> samples; // list of samples for which the conditions apply

   /**
    * Supplies the method used by every ordinal switch and the FitOptions read at the start of fit.
    */
   private ApnInfo data;

   /* computation state */
   private boolean dirty;

   /**
    * data holds a single TransformFunction, an array of two whose element 0 serves forward
    * transforms and element 1 inverse ones, or null before any model is installed.
    */
   private MatrixHolder result; // fitted model

   /**
    * Upper bound on stored samples; addSample refuses new entries once the list reaches this size.
    */
   static final int CAP_MAX_SAMPLES = 256;
}
