/*
 * Stakes a measured position against the surface of one selected stake-slope record and draws that
 * surface. select loads the record's geometry into the inherited triangle and datum-plane state.
 * stake runs StakeCalculate for a north, east and height position and keeps the resulting
 * tagStakeResult. draw outlines every triangle and highlights the result's target triangle, and
 * the last staked position is kept so that a new selection is staked again at once.
 */
package survey.teltanex;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.geo.roadlib.tagStakeResult;
import com.geo.roadlib.tagTriangleItem;
import com.bratania.project.ProjectManager;
import com.bratania.survey.SurveyNotifier;
import com.bratania.survey.teltanex.TeltanexOverlay;
import com.bratania.survey.teltanex.TeltanexRenderer;

import app.activity.CoordHolder;
import geometry.BoundingBox;
import geodesy3.LocalTransform;
import maps.delegate.StreetViewPanorama;

public class StakeSlopeStaker extends StakeSlopeTriangleLoader implements TeltanexRenderer, TeltanexOverlay
{
	private static StakeSlopeStaker instance=null;	
	public static StakeSlopeStaker getInstance()
	{
		if(instance==null)
			instance=new StakeSlopeStaker();
		return instance;
	}
	
	/**
	 * Reused across stake calls; it is null when nothing is selected or the last calculation
	 * failed, and draw reads its target index and height difference.
	 */
	tagStakeResult result=null;
	private int selectedIndex=-1;
	/**
	 * Last position passed to stake; it stays at zero until stake is first called, and select
	 * treats zero as no position.
	 */
	private double stakeNorth=0;
	private double stakeEast=0;
	private double stakeHeight=0;
	
	private StakeSlopeRecord selectedRecord=null;
	
	public StakeSlopeStaker()
	{
		super();
	}
	@Override
	public void drawOverlay(StreetViewPanorama mapView, LocalTransform localTransform,
			Canvas canvas, CoordHolder cursorGeo, double nearestDistance, float displayScale)
	{
	}
	@Override
	public void draw(DrawContext context)
	{
		// A non-positive text scale is replaced from the canvas width and written back into the
		// context; for example, a 480-pixel-wide canvas gives 2.
		if (context.textScale <= 0) context.textScale = (float)(context.canvas.getWidth()/240.0);	
		Paint paint = new Paint();
		paint.setColor(0xff0000ff);		//a,r,g,b   ff
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(context.textScale);
		paint.setStrokeWidth(0);
		// tri holds north, east pairs for the three corners and pntBuffer receives the matching
		// screen x, y pairs; both arrays are reused for every triangle.
		double tri[] = new double[6];	//geo coord;
		float pntBuffer[] = new float[6]; //screen coord
		tagTriangleItem triangleItem = new tagTriangleItem();
		int size=getTriangleCount();
		for (int i=0;i<size; ++i)
		{
			// The target triangle is skipped here and drawn afterwards in magenta at width 2, so
			// it appears over its neighbours.
			if(result!=null&&i==result.getTargetIndex()){
				continue;
			}
			// Stops at the first index the manager cannot return instead of skipping that index.
			if (!getTriangleItem(i,triangleItem)) break;
			tri[0] = triangleItem.getPt1North();
			tri[1] = triangleItem.getPt1East();
			tri[2] = triangleItem.getPt2North();
			tri[3] = triangleItem.getPt2East();
			tri[4] = triangleItem.getPt3North();
			tri[5] = triangleItem.getPt3East();
			context.transform.toScreenArray(tri, pntBuffer);
			context.canvas.drawLine(pntBuffer[0],pntBuffer[1],pntBuffer[2],pntBuffer[3], paint);
			context.canvas.drawLine(pntBuffer[2], pntBuffer[3], pntBuffer[4], pntBuffer[5], paint);		
			context.canvas.drawLine(pntBuffer[0],pntBuffer[1],pntBuffer[4],pntBuffer[5], paint);	
		}
		if(result!=null){
			paint.setColor(Color.rgb(255, 0, 255));
			paint.setStrokeWidth(2);
			if (getTriangleItem(result.getTargetIndex(),triangleItem))
			{
				tri[0] = triangleItem.getPt1North();
				tri[1] = triangleItem.getPt1East();
				tri[2] = triangleItem.getPt2North();
				tri[3] = triangleItem.getPt2East();
				tri[4] = triangleItem.getPt3North();
				tri[5] = triangleItem.getPt3East();
				context.transform.toScreenArray(tri, pntBuffer);
				context.canvas.drawLine(pntBuffer[0],pntBuffer[1],pntBuffer[2],pntBuffer[3], paint);
				context.canvas.drawLine(pntBuffer[2], pntBuffer[3], pntBuffer[4], pntBuffer[5], paint);		
				context.canvas.drawLine(pntBuffer[0],pntBuffer[1],pntBuffer[4],pntBuffer[5], paint);	
			}
	    	//精度满足
			if(Math.abs(result.getDetalH())<=0.02){
				SurveyNotifier.getInstance().notifyTeltanexMode5(10);
			}
		}		
	}
	
	@Override
	public boolean fillBounds(BoundingBox bounds)
	{
		return super.fillBounds(bounds);
	}
	public void clearResult()
	{
		result = null;
	}
	public boolean hasRecord(){
		return selectedRecord!=null;
	}
	/**
	 * An index the store cannot return clears both the selection and the result. Otherwise the old
	 * result is dropped and the inherited geometry is rebuilt from the record's type before
	 * restaking.
	 */
	public void select(int i) {
		StakeSlopeRecord record=StakeSlopeRecordStore.getInstance().get(i);
		this.selectedRecord=record;
		if(record==null){
			selectedIndex=-1;
			result=null;
			return;
		}
		this.selectedIndex = i;	
		result=null;
		switch (record.type) {
		case 0:
			// Type 0 names a triangle file relative to the project data path, which
			// loadTriangleFile reads either as DXF faces or through the base manager.
			String fileName=ProjectManager.getInstance().getDataPath()+"/"+this.selectedRecord.name;			
			loadTriangleFile(fileName);
			break;
		case 1:
			this.clearTriangle();
			this.addTriangleItem(this.selectedRecord.triangle);
			break;
		case 2:
			// The azimuth is the direction from the datum to the offset point in degrees, from
			// north toward east: datum (0,0) to point north 0, east 10 gives atan2(10,0)=90, and
			// to east -10 gives -90, which becomes 270 below. The result is written into the
			// stored record itself.
			double angle=Math.atan2(record.xyh.getDy()-this.selectedRecord.datum.getDatumEast(),
					this.selectedRecord.xyh.getDx()-this.selectedRecord.datum.getDatumNorth())*180/Math.PI;
			if(angle<0){
				angle=360+angle;
			}
			this.selectedRecord.datum.setAzimuth(angle);
			this.selectedRecord.datum.setSlope(0);
			this.clearTriangle();
			this.setDatumPalne(selectedRecord.datum);			
			break;
		case 3:
			this.clearTriangle();
			this.setDatumPalne(selectedRecord.datum);			
			break;
		default:
			break;
		}
		// Re-stakes the last position against the new surface; a position whose north and east sum
		// to under 0.0001 counts as none.
		if(Math.abs(stakeNorth)+Math.abs(stakeEast)>0.0001)
		{
			this.stake(stakeNorth, stakeEast, stakeHeight);
		}
	}
	/**
	 * Returns null while nothing is selected. Each successful call returns the same reused result
	 * object with new values, and a failed StakeCalculate sets the result to null, so draw shows
	 * no highlight. The position is stored before calculating, even when that fails, so select
	 * restakes it later.
	 */
	public tagStakeResult stake(double n, double e, double h)	
	{		
		if(this.selectedIndex<0){
			return null;
		}
		if(result==null){
			result=new tagStakeResult();
		}	
		stakeNorth=n;
		stakeEast=e;
		stakeHeight=h;
		boolean r=this.StakeCalculate(n, e, h, result);
		if(!r){
			result=null;
		}
		return result;
	}
	public tagStakeResult getResult()
	{
		return this.result;
	}
	public StakeSlopeRecord getRecord(){
		return this.selectedRecord;
	}
	/**
	 * Clears the index and the result but keeps selectedRecord, so hasRecord and getRecord still
	 * report the last record while stake returns null until select is called again.
	 */
	public void reset()
	{
		selectedIndex = -1;
		result = null;
	}
}
