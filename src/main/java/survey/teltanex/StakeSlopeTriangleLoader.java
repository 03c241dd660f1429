/*
 * Extends the base slope manager with DXF loading and a cached extent of the loaded triangles.
 * loadTriangleFile hands non-DXF files to the base class; for DXF it turns each 3DFACE, both
 * inside inserted blocks and at layer level, into a triangle. fillBounds computes the north/east
 * extent once and reuses it until clearTriangle marks it stale.
 */
package survey.teltanex;

import com.geo.roadlib.CStakeSlopeManage;
import com.geo.roadlib.tagTriangleItem;
import com.bratania.cube.v5.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.List;

import app.activity.AppHelper;

import dxfreader.DxfReader;
import app.dxf.shapes.EntityWrapper;
import factory.ReaderFactory;
import app.dxf.tabledata.Block;
import app.dxf.tabledata.Drawing;
import app.dxf.tabledata.Entity;
import app.dxf.tabledata.EntityMap;
import app.dxf.tabledata.Face3DEntity;
import app.dxf.tabledata.Insert;
import app.model2.CircleGeometry;
import geometry.BoundingBox;

public class StakeSlopeTriangleLoader extends CStakeSlopeManage
{
	/**
	 * True once fillBounds has computed the extent; only clearTriangle resets it, so the cached
	 * box is rebuilt only after a clear.
	 */
	private boolean boundsValid = false;
	private double minNorth;
	private double maxNorth;
	private double minEast;
	private double maxEast;
	
	public StakeSlopeTriangleLoader()
	{
		super();
	}
	
	/**
	 * Maps DXF X to east, Y to north and Z to height, so a point (500, 300, 12) becomes east 500,
	 * north 300, height 12. Returns index plus one as a running count of added faces.
	 */
	private int addFaceTriangle(Face3DEntity face, int index)
	{
		CircleGeometry pt=face.getPointA();
		CircleGeometry pt1=face.getPointB();
		CircleGeometry pt2=face.getPointC();
		tagTriangleItem t=new tagTriangleItem();
		t.setPt1East(pt.getX());
		t.setPt1North(pt.getY());
		t.setPt1Height(pt.getZ());
		t.setPt2East(pt1.getX());
		t.setPt2North(pt1.getY());
		t.setPt2Height(pt1.getZ());
		t.setPt3East(pt2.getX());
		t.setPt3North(pt2.getY());
		t.setPt3Height(pt2.getZ());
		addTriangleItem(t);				
		return ++index;
		
	}
	
	/**
	 * For each insert, looks up its block by name through the insert's layer and adds every 3DFACE
	 * in that block. Missing blocks and other entity types are skipped, and face coordinates are
	 * taken as stored in the block.
	 */
	private int collectInsertFaces(List insert, int index)
	{
		for(Iterator iter=insert.iterator();iter.hasNext();)
		{
			Insert item=(Insert) iter.next();
			String blockName=item.getBlockName();
			Block block=item.getLayer().getBlock(blockName);
			if(block!=null)
			{
				for(Iterator iterator=block.entityIterator();iterator.hasNext();)
				{
					Entity entity=(Entity) iterator.next();
					String entName=entity.typeName();
					switch (entName) {
					case "3DFACE":
						Face3DEntity face =(Face3DEntity) entity;
						index=addFaceTriangle(face, index);
						break;							
					default:
						break;
					}
				}
			}
		}
		return index;		
	}	

	@Override
	public void clearTriangle()
	{
		super.clearTriangle();
		boundsValid = false;
	}
	
	/**
	 * Fills bounds with east as x and north as y; with no triangles it returns false and leaves
	 * bounds untouched. For example, one triangle with north 10, 20, 15 and east 5, 1, 8 gives x
	 * from 1 to 8 and y from 10 to 20.
	 */
	public boolean fillBounds(BoundingBox bounds)
	{
		if(!boundsValid)
		{
			boundsValid = false;
			int size = getTriangleCount();
			if (size > 0)
			{				
				tagTriangleItem item = new tagTriangleItem();
				getTriangleItem(0, item);
				double y1 = item.getPt1North();
				double x1 = item.getPt1East();
				double y2 = item.getPt2North();
				double x2 = item.getPt2East();
				double y3 = item.getPt3North();
				double x3 = item.getPt3East();
				minNorth = Math.min(y1, Math.min(y2, y3));
				maxNorth = Math.max(y1, Math.max(y2, y3));
				minEast = Math.min(x1, Math.min(x2, x3));
				maxEast = Math.max(x1, Math.max(x2, x3));
				for (int index = 1; index<size; ++index)
				{
					getTriangleItem(index, item);
					y1 = item.getPt1North();
					x1 = item.getPt1East();
					y2 = item.getPt2North();
					x2 = item.getPt2East();
					y3 = item.getPt3North();
					x3 = item.getPt3East();
					minNorth = Math.min(minNorth, Math.min(y1, Math.min(y2, y3)));
					maxNorth = Math.max(maxNorth, Math.max(y1, Math.max(y2, y3)));
					minEast = Math.min(minEast, Math.min(x1, Math.min(x2, x3)));
					maxEast = Math.max(maxEast, Math.max(x1, Math.max(x2, x3)));
				}
				// Set only after a full pass over all triangles, so later calls skip the scan.
				boundsValid = true;
			}
			if (!boundsValid)
				return false;
		}
		bounds.reset();
		bounds.extend(minEast, minNorth);
		bounds.extend(maxEast, maxNorth);
		return true;
	}
	@Override
	public void loadTriangleFile(String fileName)
	{
		// The extension test ignores case, so .DXF also takes the DXF route; any other file goes
		// to the base loader.
		if(!fileName.toLowerCase().endsWith(".dxf"))
		{
			super.loadTriangleFile(fileName);
		}
		else
		{
			// Triangles already loaded are dropped here, while triangles added before a later
			// exception are kept.
			clearTriangle();
			try
			{
				String charSet=null;
				// Language setting "5" selects EUC_KR; otherwise an automatic language uses gb2312
				// and a fixed language uses UTF-8.
				if (AppHelper.getString(R.string.app_language_type).equals("5"))//韩语
				{
					charSet = "EUC_KR";
				}
				else
				{
					charSet=AppHelper.isLanguageAuto()?"gb2312":"UTF-8";	
				}
				EntityWrapper wrapper=new EntityWrapper(null);
				DxfReader reader = ReaderFactory.create();
				try (FileInputStream in = new FileInputStream(fileName))
				{
					reader.parse(in,charSet, wrapper);
				} 
				catch (FileNotFoundException e) 
				{
					// A missing file is only printed; the drawing is still read afterwards, and a
					// null drawing adds nothing.
					e.printStackTrace();
				}
				Drawing drawing=reader.getDrawing();
				if(drawing!=null)
				{
					// Counts faces added across all layers, passed through collectInsertFaces and
					// addFaceTriangle.
					int index=0;
					for (Iterator iterator = drawing.layerIterator(); iterator.hasNext();) 
					{
						EntityMap map=(EntityMap) iterator.next();
						//先处理块内
						if(map.hasType("INSERT"))
						{
							List insert=map.getEntitiesOfType("INSERT");
							if(insert!=null)
							{
								index=collectInsertFaces(insert, index);
							}
						}
						//再处理块外
						if(map.hasType("3DFACE"))
						{
							List entlists=map.getEntitiesOfType("3DFACE");
							if(entlists!=null)
							{
								for (Iterator iter = entlists.iterator(); iter.hasNext();) 
								{
									Face3DEntity face = (Face3DEntity) iter.next();
									index=addFaceTriangle(face, index);
								}
							}
						}
					}
				}						
			}
			catch (Exception e) 
			{
				// Any other exception ends loading early and is printed, not rethrown, so callers
				// see only the triangles added so far.
				e.printStackTrace();
			}        		
		}
	}
}
