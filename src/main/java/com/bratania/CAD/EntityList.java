/*
 * Named ArrayList type for CAD Entity objects, adding no behavior.
 */
package com.bratania.CAD;

import cad.model.Entity;

import java.util.ArrayList;

public class EntityList extends ArrayList<Entity> {}
