/*
 * Tutorial bubble tied to a HintOverlayHelper. Advancing first clears the host's hints. A click
 * either shows the info-point hint or, when showHintForView returns false, closes and hides the
 * bubble and clears the owner's pendingView.
 */
package com.bratania.CAD;

import android.view.View;
import android.widget.RelativeLayout;

import com.bratania.cube.v5.R;

import app.tutorial.BubbleView;

class BubbleInfoHolder extends BubbleView {
    final HintOverlayHelper owner;

    BubbleInfoHolder(HintOverlayHelper owner, RelativeLayout ui) {
        super(ui);
        this.owner = owner;
    }

    @Override
    protected BubbleView advance() {
        HintOverlayHelper.HintHost coordsView = owner.getHost();
        // The host may be null, and hints are cleared only when one exists.
        if (coordsView != null) coordsView.clearHints();
        super.advance();
        return this;
    }

    @Override
    public void onClick(View view) {
        // When showHintForView returns true the bubble stays open.
        if (owner.showHintForView(R.id.bubble_info_point)) {
            return;
        }

        setClosed(true);
        hide();

        owner.pendingView = null;
    }
}
