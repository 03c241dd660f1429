/*
 * Maps the four zoom buttons to the matching zoom call on the provider's second drawing panel. The
 * provider is held weakly and read on every click, so once it has been collected, clicks do
 * nothing.
 */
package app.survey.buttons;

import android.view.View;

import com.bratania.cube.v5.R;
import com.bratania.survey.DrawPanelViewBase;

import java.lang.ref.WeakReference;

public class PanelZoomListener implements View.OnClickListener {

    private WeakReference<PanelProvider> panelRef;

    public PanelZoomListener(PanelProvider provider) {
        panelRef = new WeakReference<>(provider);
    }

    @Override
    public void onClick(View v) {
        PanelProvider provider = panelRef.get();
        
        if (provider == null) return;

        int id = v.getId();
        DrawPanelViewBase panel2 = provider.getDrawPanel2();
        switch (id) {
            case R.id.btnZoomAuto:
                panel2.zoomAuto();
                return;
            case R.id.btnZoomIn:
                panel2.zoomIn();
                return;
            case R.id.btnZoomOut:
                panel2.zoomOut();
                return;
            case R.id.btnZoomAll:
                // Any other view id matches no case and is ignored.
                panel2.zoomAll();
        }
    }
}
