/*
 * A GeometryUtils built with the constructor argument fixed at 2.
 */
package unnamed;

import com.bratania.survey.cubesp.GeometryUtils;

public class PolygonBuilderTwo extends GeometryUtils {
	
	public PolygonBuilderTwo(){
		super(2);
	}
}
