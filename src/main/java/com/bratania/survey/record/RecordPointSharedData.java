/*
 * Process-wide holder for point-recording state: the next point name and its lock flag, a
 * height-lock flag, a recording flag and a RecordTargetResolver. The single instance is created
 * lazily by the synchronized getInstance. Only getLayerId and setPointName hold the base class
 * lock, each under its own tag; the other getters and setters read and write fields directly.
 * getLayerId resolves the target layer under that lock and falls back to the current session
 * document's root node id.
 */
package com.bratania.survey.record;

import cad.model.CadDocument;
import cad.model.Layer;
import app.project.MainController;
import base.BaseExtraData;

public class RecordPointSharedData extends BaseExtraData{
    private static RecordPointSharedData instance = null;

    private String pointName = "";
    private boolean nameLocked = false;
    private final RecordTargetResolver layerCache = new RecordTargetResolver();
    private boolean recording = false;
    private boolean heightLocked = false;
    
    /**
     * Protected so callers go through getInstance; the fixed name goes to BaseExtraData.
     */
    protected RecordPointSharedData() {
        super("RecordPointBaseSharedData");
    }
    
    public boolean getNameLocked(){
        return nameLocked;
    }

    public boolean getHeightLocked(){
        return this.heightLocked;
    }

    public RecordTargetResolver getLayerCache()
    {
      return layerCache;
    }

    public long getLayerId()
    {
        // -1 means no layer id yet; it stays -1 if the resolver returns null or throws.
        long res = -1;
        try
        {
           lock("GetLayerIDForPoint");
            Layer layer = layerCache.findTarget();
            if (layer != null)
            {
                res = layer.id;
            }
        }
        catch (Exception ex)
        {
            // A failing lookup is only printed, so the root-node fallback below still runs.
            ex.printStackTrace();
        }
        finally
        {
            // Released in finally so an exception from the resolver cannot leave the lock held.
            unlock("GetLayerIDForPoint");
        }

        // Fallback to the root node id; -1 is returned only when there is also no open session
        // document.
        if(res == -1)
        {
            CadDocument doc = MainController.getInstance().getSession();
            if(doc != null)
                res = doc.getRootNode().id;
        }

        return res;
    }

    /**
     * Synchronized so two threads racing on the first call cannot create two instances.
     */
    public static synchronized RecordPointSharedData getInstance(){
        if (instance == null){
            instance = new RecordPointSharedData();
        }

        return instance;
    }

	public String getPointName() {
		return pointName;
	}

    public boolean getRecording()
    {
        return recording;
    }

	public void setNameLocked(boolean v) {
		this.nameLocked = v;
	}

    public void setHeightLocked(boolean v)
	{
		this.heightLocked = v;
	}
    
    /**
     * Sets the name without taking the lock and leaves nameLocked as it was.
     */
    public void setPointNameRaw(String p) {
        this.pointName = p;
    } 
    
    /**
     * Name and lock flag are written together under one lock, unlike the separate unlocked
     * setters.
     */
    public void setPointName(String p, boolean keep) {
        try
        {
            lock("SetPointName");
            this.pointName = p;
            this.nameLocked = keep;
        }
        finally
        {
           unlock("SetPointName");
        }
    }

    public void setRecording(boolean v)
    {
        this.recording = v;
        
    }
    
   
}
