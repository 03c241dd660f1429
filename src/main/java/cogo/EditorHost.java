package cogo;

/**
 * The drawing panel that the COGO tools work on (DrawPanelViewCAD). The tools reach its members
 * through DrawPanelViewCAD itself.
 */
public interface EditorHost {
}
