/*
 * Supplies the second drawing panel that PanelZoomListener fetches afresh on every click.
 */
package app.survey.buttons;

import com.bratania.survey.DrawPanelViewBase;

public interface PanelProvider {

    DrawPanelViewBase getDrawPanel2();
}
