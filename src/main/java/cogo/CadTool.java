package cogo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.bratania.CAD.DrawPanelViewCAD;
import com.bratania.CAD.EntityList;
import com.bratania.CAD.ProjectDataList;
import com.bratania.cube.v5.R;

import app.files.Point2D;

import java.util.HashMap;

import cad.model.Entity;
import cad.model.PointItem;
import cad.model.PointSource;

import app.map.overlay.ScreenProjection;

import androidx.core.content.res.ResourcesCompat;

/** 
 * Base class for the COGO drawing tools.
 */
public class CadTool {
	public enum Action {
		eNoAction,
		eInformation,
		eSelectionOK,
		eSelectionAdd,
		eSelectionRemove,
		eObjectAdd,
		eObjectDelete,
		eMessageOK,
		eMessageCancel,
	}
	
	protected enum MessageKey {
		eMustSelectEntities, 	// must select entities to process
		eNoMultiSel, 			// no multiple selection allowed for this function
		eErrorProcessingEntities, // process error
		eInvalidOperation, 		// invalid operation
	}
	
	/**
	 * Double-brace initialisation makes an anonymous HashMap subclass per tool that holds a
	 * reference to it. A key left out here makes showMessage do nothing.
	 */
	protected HashMap<MessageKey, Integer> messageIds = new HashMap<MessageKey, Integer>() {{
		put(MessageKey.eMustSelectEntities, R.string.msg_cogo_base_must_selection_entities);
		put(MessageKey.eNoMultiSel, 		R.string.msg_cogo_base_no_multi_sel);
		put(MessageKey.eErrorProcessingEntities, R.string.msg_cogo_base_err_proc_entities);
		put(MessageKey.eInvalidOperation, 		R.string.msg_cogo_base_invalid_operation);
	}};

	protected final Context context;
	protected final EditorHost drawPanel;
	
	protected int commandCode = 1;
	protected String label = null;
	
	public CadTool(Context context, EditorHost editor) {
		this.context = context;
		this.drawPanel = editor;
	}
	
	/**
	 * The base versions of copy, startAction and onAction throw a NullPointerException when not
	 * overridden.
	 */
	public CadTool copy(){
		throw null;
	}

	/**
	 * The default hooks leave the action unchanged and accept every entity.
	 */
	public Action adjustAction(Action act) {
		return act;
	}
	
	public PointSource getEntityFilter() {
		return null;
	}

	public void drawOverlay(Canvas canvas, ScreenProjection o) {}

	public boolean canSelect(Entity e, boolean doubleSel) {
		return true;
	}

	public boolean canAcceptEntity(PointSource entity, boolean previousValue) {
		return true;
	}
	
	protected Drawable cursorDrawable = null;
	
	protected void drawSelectionStart(android.graphics.Canvas canvas, ScreenProjection o, Point2D data) {
		// Loaded once on first use, then reused by every later call.
		if (cursorDrawable == null) {
			cursorDrawable = ResourcesCompat.getDrawable(
					((DrawPanelViewCAD)drawPanel).getResources(), R.drawable.cogo_selection_area_start, null);
		}
		Point pt = o.toScreenPoint(data);
		// The 30-unit cursor follows the panel scale; scale 2 gives 60 px.
		int cursorSize = (int)(30.0 * (((DrawPanelViewCAD)drawPanel).getScale(this)));
		// Centred horizontally with the bottom edge 2 px below the point. E.g. pt (100,200), size
		// 30 gives bounds (85,172)-(115,202).
		cursorDrawable.setBounds(pt.x - cursorSize / 2, pt.y - cursorSize + 2,
				pt.x + cursorSize / 2, pt.y + 2);
		cursorDrawable.draw(canvas);
	}
	
	/**
	 * These accessors require drawPanel to be a DrawPanelViewCAD; any other EditorHost causes a
	 * ClassCastException.
	 */
	EntityList getTool() {
		return ((DrawPanelViewCAD)drawPanel).getSnapCache(this);
	}

	PointItem getEntityAccess() {
		return ((DrawPanelViewCAD)drawPanel).getSnapPoint(this);
	}
	
	ProjectDataList getSnapper() {
		return ((DrawPanelViewCAD)drawPanel).getSelectedRecords(this);
	}
	
	Point2D getPickedPoint(boolean local) {
		return ((DrawPanelViewCAD)drawPanel).getCursorData(this, local);
	}
	
	public String getLabel() {
		return label;
	}
	
	protected void startAction() {
		throw null;
	}

	/**
	 * Starts the tool once the panel has made it the running tool (ActivityNewCAD.onCogoButton):
	 * the tools' copy() is their start ("Inicia a operacao"), which resets them and sends the
	 * first request.
	 */
	public void start() {
		copy();
	}

	/** The label of a step's message (none without one); the result step's message takes the count. */
	protected void setStepLabel(Integer msgId, boolean result, int count) {
		label = null;
		if (context != null && msgId != null && msgId != 0)
			label = result ? context.getString(msgId, count) : context.getString(msgId);
	}

	/** Hands request code to the panel, with the label of the tool's current step. */
	protected void request(int code, Object... params) {
		commandCode = code;
		startAction();
		((DrawPanelViewCAD)drawPanel).handleCogoRequest(code, params);
	}

	/**
	 * The entity tools' first step: with nothing selected the panel is asked for a selection
	 * (selectCode), else the tool goes on with the entities already selected.
	 */
	protected CadTool selectEntities(int selectCode) {
		if (getTool().size() == 0) {
			request(selectCode);
		} else {
			onAction(Action.eSelectionOK);
		}
		return this;
	}
	
	protected String resolveMessage(Integer resid) {
		// A missing context or id yields "", which showMessage treats as nothing to show.
		if (context == null || resid == null) {
			return "";
		}
		String msg = context.getString(resid);
		return msg != null ? msg : "";
	}
	
	public void showMessage(MessageKey key) {
		Integer resid = messageIds.get(key);
		// An unmapped key or a zero id returns silently without starting an action.
		if (resid == null || resid == 0) {
			return;
		}
		String msg = resolveMessage(resid);
		if (msg.isEmpty()) {
			return;
		}
		Object[] params = new Object[] { msg };
		commandCode = 19;
		// commandCode is set before startAction, so an override already sees 19.
		startAction();
		// hand the message request to the draw panel
		((DrawPanelViewCAD)drawPanel).handleCogoRequest(commandCode, params);
	}
	
	public void onAction(Action act, Object... params) {
		throw null;
	}

}
