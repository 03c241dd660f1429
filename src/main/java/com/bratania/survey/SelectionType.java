/*
 * Kinds of selection: nothing, a point, or an entity.
 */
package com.bratania.survey;

public enum SelectionType
{
    None,
    Point,
    Entity
}
