/*
 * Wraps a ProjectionParams and exposes only its scale. The value is read from the wrapped object
 * on each call, so later changes to it show through.
 */
package com.bratania.cube;

import app.survey.ProjectionParams;

public class ScalarParameterWrapper {
   private final ProjectionParams wrapped;

   public ScalarParameterWrapper(ProjectionParams wrapped) {
      this.wrapped = wrapped;
   }

   public double getScale() {
      return this.wrapped.getScale();
   }
}
