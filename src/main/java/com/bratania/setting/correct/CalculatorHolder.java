/*
 * Holds one protected Validator, visible to subclasses and this package.
 */
package com.bratania.setting.correct;

import app.survey.Validator;

public class CalculatorHolder {
    protected Validator engine;
}
