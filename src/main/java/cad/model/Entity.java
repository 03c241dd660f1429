package cad.model;

import android.content.ContentValues;

import app.files.Interval;
import app.files.Point2D;
import app.files.Point3D;
import app.files.Segment;
import app.graphics.ArcTracker;
import app.graphics.ColorSelection;
import app.graphics.ThreePointCircle;
import geometry.BoundingBox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 *  Base class for CAD geometry entities with database persistence
 *
 *  <p>Subclasses implement specific geometry types.</p>
 */
public abstract class Entity implements Iterable<CadVertex>
{
    public enum VertexEditKind
    {
        None,
        SetBreak,
        RemoveBreak,
        SetBulge,
        RemoveBulge
    }

    // Document linkage
    protected CadDocument document;  // Parent data store

    // Core properties from database
    protected long entityId;     // Database ID
    protected String name;           // Entity name
    protected long layerId;      // Layer ID
    protected int colorId;           // Color ID
    protected int lineTypeId;        // Line type ID
    protected int ptSymbolId;        // Point symbol ID
    protected boolean closed;        // Is closed (polylines)

    // Generic parameters
    protected String[] paramStrings; // 4 string parameters
    protected double[] paramDoubles; // 4 numeric parameters
    protected int[] paramInts;       // 4 integer parameters
    protected int infoFlags;         // Bit flags

    protected double cachedMeasureA; // Cached measure 1
    protected double cachedMeasureB; // Cached measure 2

    // Operation tracking
    protected String opUuid;         // Operation UUID

    // Vertex management
    protected VertexList entityList; // Vertex list of this entity
    protected BoundingBox index;     // Bounding box of the vertices

    public abstract int getType();

    public abstract int getMode();

    public abstract String getDefaultName();

    public Entity(CadDocument doc)
    {
        document = doc;

        entityId = -1;
        name = "";
        if(doc!=null)
        {
            layerId = doc.rootLookup.current.id;
        }
        else
        {
            layerId = -1;
        }
        // 0x0100 is 256, which fillStyle treats like 0 and resolves to the layer color, so new
        // entities follow their layer.
        colorId = 0x0100;
        lineTypeId = -1;
        ptSymbolId = -1;
        closed = false;

        // Initialize generic parameters
        paramStrings = new String[]{"", "", "", ""};
        paramDoubles = new double[]{0.0, 0.0, 0.0, 0.0};
        paramInts = new int[]{0, 0, 0, 0};
        infoFlags = 0;

        // NaN marks a measure as not yet computed; clearCachedMeasures restores this state after
        // any geometry change.
        cachedMeasureA = Double.NaN;
        cachedMeasureB = Double.NaN;

        opUuid = "";

        // Initialize vertex management
        entityList = new VertexList(doc, this);
        index = new BoundingBox();

        // Initially disable the index
        index.disable();
    }

    public CadVertex appendPoint(Point3D point)
    {
        // The vertex is created with no ordering set, so addVertex places it after the current
        // last vertex.
        CadVertex vtx = detachAt(0);
        vtx.setCoordinates(point);
        addVertex(vtx);
        return vtx;
    }

    // Reload the vertices from storage when the entity has any
    protected void syncOwnerList()
    {
        int count = getVertexCount();

        // An entity reporting no vertices is left as it is, without a reload or a dirty mark.
        if(count>=1)
        {
            entityList.loadVertices(entityId, count);
            clearCachedMeasures();

            // Set modify flag
            markDirty();
        }
    }

    /**
     *    Register this entity with the document
     */
    public Entity register()
    {
        // Without a document the entity is not registered; it is returned either way so calls can
        // be chained.
        if(document != null)
        {
            document.entityList.addEntity(this);
        }
        return this;
    }

    /**
     *  Create a new vertex of the given kind for this entity
     */
    public CadVertex detachAt(int indx)
    {
        CadVertex vtx = entityList.createVertex(indx);
        // The caches are cleared and the document marked dirty only when a vertex was actually
        // created.
        if(vtx!=null)
        {
            clearCachedMeasures();
            markDirty();
        }
        return vtx;
    }

    /** The vertices the entity holds; before they are loaded, the stored ones. */
    public int getVertexCount()
    {
        int count = entityList.size();
        if(count == 0 && document != null && entityId >= 0)
        {
            android.database.Cursor c = document.database.rawQuery("SELECT COUNT(*) FROM CADEntityVertices WHERE ParentEntID = ? AND Deleted = 0", new String[]{String.valueOf(entityId)});
            if(c != null)
            {
                try { if(c.moveToFirst()) count = c.getInt(0); } finally { c.close(); }
            }
        }
        return count;
    }
    public abstract int getSegmentCount();
    /** The number of vertices that completes an entity of this type. */
    public abstract int computeVertexCount();

    public void setColorId(int colorId)
    {
        if(this.colorId!= colorId)
        {
            this.colorId = colorId;
            markDirty();
        }
    }

    public CadDataExchange expandBounds(CadDataExchange ch)
    {
        return ch;
    }

    /**
     *  Clear and set flag bits, marking the document dirty on change
     */
    public boolean updateInfoFlags(int clear, int set)
    {
        // Clear is applied before set, so a bit named in both ends up set. With flags 0b0110,
        // clear 0b0100 and set 0b0001, the result is 0b0011.
        int flags = ((infoFlags & ~clear) | set);
        // Returns false without marking the document dirty when no bit actually changes.
        if(flags == infoFlags)
            return false;

        infoFlags = flags;
        markDirty();
        return true;
    }

    public void setParamInt(int id, int newVal)
    {
        // Valid ids are 0 to 3; any other id throws ArrayIndexOutOfBoundsException.
        if(paramInts[id]!=newVal) {
            paramInts[id] = newVal;
            markDirty();
        }
    }

    public abstract boolean setFillMode(int id);

    /**
     *  Open or close the entity (only for types and modes that support it)
     */
    public void setClosed(boolean state)
    {
        int type = getType();
        int mode = getMode();
        // Other types and modes ignore the call silently. Closing sets fill mode 1 and opening
        // sets 0.
        if(type==2 && (mode==0 || mode==1))
        {
            if(closed!=state)
            {
                closed = state;
                if(closed)
                {
                    setFillMode(1);
                }
                else
                {
                    setFillMode(0);
                }
                clearCachedMeasures();
                markDirty();
            }
        }
    }

    public void setLineTypeId(int lineTypeId)
    {
        if(this.lineTypeId != lineTypeId)
        {
            this.lineTypeId = lineTypeId;
            markDirty();
        }
    }

    /**
     *  Mark the parent document as modified
     */
    public void markDirty()
    {
        // Does nothing when there is no document.
        if(document != null)
        {
            document.setDirty(true);
        }
    }

    public void setName(String entityName)
    {
        // The name is trimmed before comparing and storing, so a blank name falls back to the
        // default name in getName.
        if(!this.name.equals(entityName.trim()))
        {
            this.name = entityName.trim();
            markDirty();
        }
    }

    /**
     *  Clears cached measures; subclasses may override
     */
    protected void onModified()
    {
        clearCachedMeasures();
    }

    public void invalidate()
    {
        // Reset spatial index
        index.reset();

        // Disable the index until it is rebuilt
        index.disable();

        // Indicate cache invalid
        clearCachedMeasures();
    }

    /**
     *  Reset the cached measures
     */
    public void clearCachedMeasures()
    {
        cachedMeasureA = Double.NaN;
        cachedMeasureB = Double.NaN;
    }

    public boolean isLayerVisible()
    {
        // Without a document the entity is always treated as visible.
        if(document!=null)
        {
            Layer layer = document.rootLookup.findById(layerId);
            return layer.visible;
        }
        return true;
    }

    /**
     *  Get first vertex in entity
     */
    public CadVertex firstVertex()
    {
        EntityCursor cursor = new EntityCursor(this, true);
        return cursor.next();
    }

    // Create a virtual vertex at the given position
    public CadVertex newVertexFor(Point2D position)
    {
        return CadVertex.createVirtual(this, position.toPoint3D());
    }

    /**
     *  Get last vertex in entity
     */
    public CadVertex lastVertex()
    {
        EntityCursor cursor = new EntityCursor(this, false);
        return cursor.previous();
    }

    /**
     *  Delete the given vertex from the entity
     *
     * @param vtx the vertex to remove
     * @return true if deleted successfully, false otherwise
     */
    public boolean removeVertex(CadVertex vtx)
    {
        VertexList list = entityList;
        // The vertex must belong to this entity and be in the list. It is flagged deleted and
        // stored rather than erased, and the orderings of the remaining vertices are not
        // renumbered.
        if(vtx.parent==list.parent && list.vertexView.contains(vtx) && list.vertexView.remove(vtx))
        {
            vtx.deleted = true;
            vtx.insert();
            return true;
        }
        return false;
    }

    /**
     *  Add next vertex in ordering
     */
    public long addVertex(CadVertex vertex)
    {
        // Validate input
        if(vertex==null || vertex.rowId >= 0)
        {
            return -1;
        }
        else if(vertex.parent!=this)
        {
            return -1;
        }

        // Entity has changed
        clearCachedMeasures();
        markDirty();

        // Add vertex to list, storing it when a document is present
        VertexList list = entityList;
        synchronized (list.vertices)
        {
            // A negative ordering means unplaced, so the vertex is appended after the current last
            // one.
            if(vertex.ordering < 0)
            {
                int next = 0;
                for(CadVertex v : list.vertexView)
                {
                    if(v.ordering >= next)
                    {
                        next = v.ordering + 1;
                    }
                }
                vertex.setOrdering(next);
            }
            long id;
            if(list.document != null)
            {
                // When storage returns a negative id, the vertex is not added to the list. The
                // caches were still cleared and the document marked dirty above.
                id = vertex.insert();
                if(id >= 0)
                {
                    // The stored row id is narrowed from long to int.
                    int row = (int) id;
                    if(vertex.rowId != row)
                    {
                        vertex.rowId = row;
                        vertex.parent.markDirty();
                    }
                    list.vertexView.add(vertex);
                }
            }
            else
            {
                // Without a document, the returned id is the vertex's list position before it is
                // added.
                id = list.vertexView.size();
                list.vertexView.add(vertex);
            }
            return id;
        }
    }

    /**
     *  Move vertices linked to the given point
     */
    public void updateOnLayer(long pointId, Point3D location)
    {
        synchronized (entityList.vertices)
        {
            ListIterator<CadVertex> iter = entityList.listIterator(true);
            while(iter.hasNext())
            {
                CadVertex vertex = iter.next();
                // Only vertices whose coordinates actually change are written back.
                if(vertex.pointId==pointId && vertex.setCoordinates(location))
                {
                    vertex.insert();
                }
            }
        }
    }

    /**
     *  Mark vertices linked to a deleted point
     */
    public void deleteOnLayer(long pointId)
    {
        synchronized (entityList.vertices)
        {
            boolean changed = false;
            ListIterator<CadVertex> iter = entityList.listIterator(true);
            while(iter.hasNext())
            {
                CadVertex vertex = iter.next();
                if(vertex.pointId==pointId)
                {
                    vertex.deleted = true;
                    vertex.insert();
                    changed = true;
                }
            }
            // Reloads from storage only when something was deleted, so the in-memory list drops
            // the flagged vertices.
            if(changed)
            {
                syncOwnerList();
            }
        }
    }

    public void setLayerId(long newVal)
    {
        if(layerId!=newVal)
        {
            layerId = newVal;
            markDirty();
        }
    }

    public final long getLayerId()
    {
        return layerId;
    }

    /**
     *  Iterate over the vertices in ascending order
     */
    @Override
    public Iterator<CadVertex> iterator()
    {
        return new EntityIterator(this);
    }

    /**
     * @return true if all bits of the mask are set
     */
    public boolean hasInfoFlag(int id)
    {
        // A mask of several bits is true only when every one is set; a mask of 0 is always true.
        return ((infoFlags & id) == id);
    }

    /**
     * @return Compute geometric centroid from vertices
     */
    public Point3D getCentroid()
    {
        // Create a new Point3D to accumulate coordinates
        Point3D centroid = new Point3D();
        centroid.setZero(); // Start with origin

        // Synchronized for read
        synchronized (entityList.vertices)
        {
            // Iterate through all vertices and accumulate coordinates
            int pointCount = 0;
            ListIterator<CadVertex> iter = entityList.listIterator(true);
            for(; iter.hasNext(); pointCount++)
            {
                CadVertex vertex = iter.next();

                centroid.xCoord += vertex.position.xCoord;
                centroid.yCoord += vertex.position.yCoord;
                centroid.zCoord += vertex.position.zCoord;
            }

            // Calculate average if we have any points
            if(pointCount > 0)
            {
                centroid.xCoord /= pointCount;
                centroid.yCoord /= pointCount;
                centroid.zCoord /= pointCount;
            }
        }
        return centroid;
    }

    public double measure(CadDocument.NearestQuery q)
    {
        return Double.NaN;
    }

    /**
     *  Hook for vertex edits
     * @param vtx the vertex affected
     * @param change the kind of edit
     */
    protected void onVertexChanged(CadVertex vtx, VertexEditKind change)
    {
    }

    /**
     *  Renumber the ordering of all vertices and store them
     */
    public Entity renumberVertices()
    {
        // Assigns consecutive orderings 0..n-1 in list order and stores every vertex, whether or
        // not its ordering changed.
        int ordering = 0;
        for(CadVertex vertex : entityList.vertexView)
        {
            vertex.setOrdering(ordering++);
            vertex.insert();
        }
        return this;
    }

    public final long getEntityId()
    {
        return entityId;
    }

    /**
    *  Full deep copy of entity and vertices
    */
    public Entity copy()
    {
        Entity entity = null;
        if(document != null)
        {
            // Create new entity.
            entity = document.findEntity(getType(), getMode(), "");

            if(entity!= null)
            {
                // getName substitutes the default name when this name is empty, so the copy is
                // never named just "(2)".
                entity.setName(getName() + "(2)");
                entity.setLayerId(layerId);
                entity.setColorId(colorId);
                entity.setLineTypeId(lineTypeId);
                if(entity.ptSymbolId != ptSymbolId)
                {
                    entity.ptSymbolId = ptSymbolId;
                    entity.markDirty();
                }
                // Takes effect only for the types and modes setClosed accepts, and may also change
                // the copy's fill mode.
                entity.setClosed(closed);
                entity.updateInfoFlags(0, infoFlags);
                // Cached measures are copied as they are, without marking the document dirty.
                entity.cachedMeasureA = cachedMeasureA;
                entity.cachedMeasureB = cachedMeasureB;

                // Copy parameter strings
                for(int index = 0; index < paramStrings.length; index++)
                {
                    String param = paramStrings[index];
                    if(param==null)
                    {
                        if(!entity.paramStrings[index].isEmpty())
                        {
                            entity.paramStrings[index] = "";
                            entity.markDirty();
                        }
                    }
                    else
                    if(!entity.paramStrings[index].equalsIgnoreCase(param))
                    {
                        entity.paramStrings[index] = param;
                        entity.markDirty();
                    }
                }

                // Copy integer parameters using setParamInt to set dirty flag
                for(int index = 0; index < paramInts.length; index++)
                {
                    entity.setParamInt(index, paramInts[index]);
                }

                // Copy numeric parameters, setting the dirty flag on change
                for(int index = 0; index < paramDoubles.length; index++)
                {
                    double dblParam = paramDoubles[index];
                    if(entity.paramDoubles[index]!=dblParam)
                    {
                        entity.paramDoubles[index] = dblParam;
                        entity.markDirty();
                    }
                }

                // Duplicate each vertex
			    synchronized(entityList.vertices)
			    {
			        try
			        {
			            EntityCursor cursor = new EntityCursor(this, true);
						while(cursor.hasNext())
						{
							CadVertex vertex = cursor.next();
							CadVertex ptCopy = new CadVertex(document, entity);

							// copy vertex coordinates
							Point3D point = vertex.positionOrCopy(false);
							ptCopy.setCoordinates(point);

							// copy ordering
							ptCopy.setOrdering(vertex.ordering);
							if(vertex.symbolId != ptCopy.symbolId)
							{
								ptCopy.symbolId = vertex.symbolId;
								entity.markDirty();
							}
							// Source flags are added to the copy's flags; no existing bit is
							// cleared.
							ptCopy.updateFlags(0, vertex.getFlags());
							entity.addVertex(ptCopy);
						}
					}
					catch(Exception e)
					{
						// If a vertex fails to copy, the error is printed and the partly filled
						// copy is still returned.
						e.printStackTrace();
					}
				}
			}
		}
		return entity;
	}



	public CadVertex insertAt(int ordinal, Point3D coords)
	{
		CadVertex vtx = null;
		VertexList listUtil = entityList;
		int max = listUtil.vertexView.size();
		// Returns null and changes nothing when the entity has no vertices or the ordinal is
		// negative. An ordinal past the last ordering shifts nothing and leaves a gap in the
		// numbering.
		if(max > 0 && ordinal >= 0)
		{
			// Shift the ordering of following vertices, then add the new vertex
			synchronized(listUtil.vertices)
			{
				ListIterator<CadVertex> iter = listUtil.listIterator(false);
				while(iter.hasPrevious())
				{
					// Retrieve previous vertex in sequence
					CadVertex cv = iter.previous();
					// Walks backwards from the highest ordering and stops at the first vertex
					// below the ordinal, so it relies on the list being sorted ascending by
					// ordering. With orderings 0,1,2,3 and ordinal 2, the last two become 3 and 4,
					// leaving slot 2 for the new vertex.
					if(cv.ordering>=ordinal)
					{
						cv.ordering++;
						cv.insert();
					}
					else
					{
						break;
					}
				}

				try
				{
					// Create a node from document using vertex coords
					vtx = new CadVertex(listUtil.document, listUtil.parent);
					vtx.setEasting(coords.xCoord);
					vtx.setNorthing(coords.yCoord);
					vtx.setElevation(coords.zCoord);

					// The ordering is set before addVertex, so addVertex keeps it instead of
					// appending at the end. The list is then re-sorted so the backward walk above
					// stays valid next time.
					if(vtx.ordering!=ordinal)
					{
						vtx.ordering = ordinal;
						listUtil.parent.markDirty();
					}

					// Add new vertex to the parent entity
					listUtil.parent.addVertex(vtx);

					// Store the new vertex
					vtx.insert();

					// Re-index all vertices involved
					listUtil.sortVertices();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
		return vtx;
	}

	public long saveToDatabase()
	{
		if(document==null)
		{
			return -1;
		}

		ContentValues values = new ContentValues();

		// Entity ID and type
		if(entityId >= 0)
		{
			values.put("ID", entityId);
		}

		values.put("EntType", getType());
		values.put("EntMode", getMode());
		values.put("Name", getName());
		values.put("LayerID", layerId);

		// Drawing properties
		values.put("ColorID", colorId);
		values.put("LineTypeID", lineTypeId);
		values.put("PtSymbolID", ptSymbolId);
		values.put("Closed", closed);
		// Saving always writes the row as not deleted.
		values.put("Deleted", 0);

		// Parameters
		values.put("ParamS1", paramStrings[0]);
		values.put("ParamS2", paramStrings[1]);
		values.put("ParamS3", paramStrings[2]);
		values.put("ParamS4", paramStrings[3]);
		values.put("ParamF1", paramDoubles[0]);
		values.put("ParamF2", paramDoubles[1]);
		values.put("ParamF3", paramDoubles[2]);
		values.put("ParamF4", paramDoubles[3]);
		values.put("InfoFlags", infoFlags);

		// Integer parameters
		values.put("ParamI1", getParamInt(0));
		values.put("ParamI2", getParamInt(1));
		values.put("ParamI3", getParamInt(2));
		values.put("ParamI4", getParamInt(3));

		// Operation tracking
		values.put("OpUUID", opUuid);

		// Insert or update entity
		long newId = document.insertOrUpdate("CADEntities", values);

		// If this was an insert (entity had no prior id), store the new id and set modified
		if(entityId < 0 && entityId!=newId)
		{
			entityId = newId;
			markDirty();
		}
		return newId;
	}

	/**
	 *  Iterator for entity vertex traversal in ascending order
	 */
	static class EntityIterator extends Object implements Iterator
    {
        protected final EntityCursor cursor;

		/**
		 *  Create iterator for entity (created by Entity.iterator())
		 */
        EntityIterator(Entity entity)
		{
			cursor = new EntityCursor(entity, true);
		}

		/**
		 *  Check if more vertices exist
		 */
		@Override
		public boolean hasNext()
		{
			return cursor.hasNext();
		}

		/**
		 *  Get next vertex
		 */
		@Override
		public Object next()
		{
			return cursor.next();
		}
	}

	public final int getColorId()
	{
		return colorId;
	}

	public int getParamInt(int ordinal)
	{
		return paramInts[ordinal];
	}

	protected void rebuildSpatialIndex()
	{
		// Reset spatial index
		index.reset();

		// Build index from vertices
		synchronized (entityList.vertices)
		{
			ListIterator<CadVertex> iter = entityList.listIterator(true);
			while(iter.hasNext())
			{
				CadVertex vertex = iter.next();
				index.extend(vertex.position.xCoord, vertex.position.yCoord);
			}
		}

		// Finalize the index
		index.updateEnabled();
	}

	/**
	 *  Bounding box of the vertices, rebuilt when not valid
	 */
	public BoundingBox getBounds()
	{
		// The box is built lazily and only rebuilt after invalidate or a new entity. It covers x
		// and y only.
		if(!index.isEnabled())
		{
			rebuildSpatialIndex();
		}
		return index;
	}

	public boolean isClosed()
	{
		return closed;
	}

	CadVertex findNearestVertex(Point3D location, double tolerance)
    {
        CadVertex closest = null;
        if(location!=null)
        {
            // Define the limit and bestDist outside of the loop
            double limit = (tolerance * tolerance);
            double bestDist = limit + 1;
            ListIterator<CadVertex> iter = entityList.listIterator(true);
            while(iter.hasNext())
            {
                CadVertex vertex = iter.next();
                double dist = location.distanceSquaredTo(vertex.position);
                // The strict comparison keeps the first vertex found when two lie at the same
                // distance.
                if(dist<=limit && (closest==null || dist<bestDist))
                {
                    bestDist = dist;
                    closest = vertex;
                }
            }
            if(closest!=null)
            {
                //Recompute the bestDist and compare to the tolerance squared
                Point3D found = closest.positionOrCopy(false);
                bestDist = Math.pow(found.xCoord - location.xCoord, 2)
                        + Math.pow(found.yCoord - location.yCoord, 2)
                        + Math.pow(found.zCoord - location.zCoord, 2);
                if(bestDist > limit)
                {
                    closest = null;
                }
            }
        }
        return closest;
    }

    public ControlVertex getAttachedEntity()
    {
        // The result is cast to ControlVertex, which throws ClassCastException for any other
        // vertex class. A null result passes through.
        return (ControlVertex) detachAt(1);
    }

    public CadDocument getDocument()
    {
        return document;
    }

	public ColorSelection fillStyle(ColorSelection sel)
	{
		// Apply entity color or default to layer color
		if(colorId != 0 && colorId != 256)
		{
			sel.index = (short)colorId;
		}
		else if(document==null)
		{
			sel.index = (short)1;
		}
		else
		{
			Layer layer = document.rootLookup.findById(layerId);
			sel.index = (short)layer.color;
		}
		return sel;
	}

    public final Layer getLayer()
    {
        return (document==null)?null:document.rootLookup.findById(layerId);
    }

    public final int getLineTypeId()
    {
        return lineTypeId;
    }

    public final String getName()
    {
        return (name.isEmpty())?getDefaultName():name;
    }

    public String getParamString(int id)
    {
        return paramStrings[id];
    }

    public int getListedVertexCount()
    {
        return entityList.count();
    }

	/**
	 *  Collect the intersections between this entity and another into the exchange object.
	 *  Entity types: 2 = polyline, 3 = circle, 4 = arc.
	 */
	public CadDataExchange intersect(Entity entity, CadDataExchange ds)
	{
		Interval line;
		CadVertex vtxA, vtxB;
		Segment segA, segB;
		ArrayList<Segment> segListA, segListB;

		// Create return variable
		CadDataExchange ch = ds;
		SnapType auto = SnapType.eIntersProjected;
		SnapType vtc = SnapType.eIntersection;

		// Now test against entity type.
		switch(getType())
		{
        case 2:
		{
			switch(entity.getType())
			{
            case 2:
			{
				Polyline vertA = (Polyline) this;
				Polyline vertB = (Polyline) entity;
				boolean same = (vertA==vertB);

                segListA = vertA.getSegmentList();
                segListB = vertB.getSegmentList();
				for(Iterator<Segment> evaA = segListA.iterator(); evaA.hasNext();)
				{
					// Get segment A
					segA = evaA.next();
					for(Iterator<Segment> evaB = segListB.iterator(); evaB.hasNext();)
					{
						// Get segment B
						segB = evaB.next();

						// Skip adjacent segments of the same polyline
						if(same && segA.isAdjacent(segB))
						{
							continue;
						}

						// Points off the segments are computed only when the projected snap mode
						// is active.
						Interval iSect = segA.intersection(segB, auto.matches(ch.mode));
						if(iSect!=null)
						{
							SnapType kind;
							// A set flag means the point lies outside at least one segment, so it
							// is reported as projected rather than strict.
							if(iSect.hasAnyFlag())
							{
                                kind = auto;
                            }
							else
							{
                                kind = vtc;
                            }
							if(kind.matches(ch.mode))
							{
								// Replace end values with existing vertices where they match
								if(iSect.getFlag(1))
								{
									vtxA = vertA.findNearestVertex((Point3D)iSect.getValue(1), 0.001);
									if(vtxA!=null)
									{
										iSect.setValue(1, vtxA);
									}
								}
								if(iSect.getFlag(2))
								{
									vtxB = vertB.findNearestVertex((Point3D)iSect.getValue(2), 0.001);
									if(vtxB!=null)
									{
										iSect.setValue(2, vtxB);
									}
								}

								ch.testNearPoint(vertA, new PointSource(iSect), kind);
							}
						}
					}
				}
			} break;
            case 3:
			{
				// Polyline against circle
				((Polyline) this).snapIntersectionsWith((CircleTool) entity, ch);
			} break;
            case 4:
			{
				// Polyline against arc
				((Polyline) this).snapIntersections((ArcShape) entity, ch);
			} break;
			}
		} break;

		case 3:
		{
			switch(entity.getType())
			{
			case 2:
			{
				// Polyline against this circle
				((Polyline) entity).snapIntersectionsWith((CircleTool) this, ch);
			} break;

			case 3:
			{
				CircleTool circA = (CircleTool) this;
				CircleTool circB = (CircleTool) entity;

				// Test against circle
				if(circA!=circB)
				{
					ThreePointCircle c0 = circA.buildCircle();
					ThreePointCircle c1 = circB.buildCircle();
					if(c0!=null && c1!=null)
					{
						for(PointSource pt : CircleTool.computeIntersections(c0, c1))
						{
							if(pt.value instanceof Interval)
							{
								line = pt.asLine();
								line.setValue(1, circA);
								line.setValue(2, circB);
								ch.testNearPoint(circA, pt, vtc);
							}
						}
					}
				}
			} break;

			case 4:
			{
				// Intersect this circle with the specified arc
				((CircleTool) this).intersectWith((ArcShape) entity, ch);
			} break;
			}
		} break;

		case 4:
		{
			switch(entity.getType())
			{
			case 2:
			{
				// Polyline against this arc
				((Polyline) entity).snapIntersections((ArcShape) this, ch);
			} break;

			case 3:
			{
				// Intersect the circle with this arc
				((CircleTool) entity).intersectWith((ArcShape) this, ch);
			} break;

			case 4:
			{
				ArcShape arcA = (ArcShape) this;
				ArcShape arcB = (ArcShape) entity;
				if(arcA==arcB)
				{
					break;
				}

				ArcTracker p0 = arcA.createPath();
				ArcTracker p1 = arcB.createPath();
				if(p0!=null && p1!=null)
				{
					for(PointSource pt : CircleTool.computeIntersections(p0, p1))
					{
						if(pt.value instanceof Interval)
						{
							line = pt.asLine();
							Point3D ptV = line.toPoint3D();
							line.setValue(1, arcA);
							line.setValue(2, arcB);

							// Check if point lies on each arc
							boolean onA = p0.contains(ptV, 1e-06);
							boolean onB = p1.contains(ptV, 1e-06);

							// Test intersection/projected
							if(vtc.matches(ch.mode) && onA && onB)
							{
								// Strict intersection
								ch.testNearPoint(arcA, pt, vtc);
							}
							else if(auto.matches(ch.mode) && (!onA || !onB))
							{
								// Projected intersection
								line.setFlag(1, !onA);
								line.setFlag(2, !onB);
								ch.testNearPoint(arcA, pt, auto);
							}
						}
					}
				}
			} break;
			}
		} break;
		}
		return ch;
	}

	/** The enclosed area (0 for open shapes). */
	public abstract double getLength();

	/** The outline length. */
	public abstract double getScale();

	/** The enclosed area, which subclasses return from getLength. */
	public double computeArea() {
		return getLength();
	}
}
