/*
 * Carries one of seven deferred actions in a single Runnable class. Each constructor stores a kind
 * code and two arguments in first and second. run switches on kind, casts the arguments back and
 * invokes the matching static helper or listener. The actions cover view transition steps,
 * fragment strict-mode violations, tutorial hints, page selection in the horizontal and vertical
 * button layouts, and a SendingConductor call.
 */
package util.support;

import android.util.Log;
import android.view.View;

import androidx.constraintlayout.motion.widget.ViewTransitionStep;
import androidx.fragment.app.strictmode.Violation;
import androidx.fragment.app.strictmode.FragmentStrictMode;

import app.tutorial.Hint;
import app.tutorial.TutorialOverlay;
import com.bratania.custom.ButtonsHorizPageFragment;
import com.bratania.custom.ButtonsVerticalPageFragment;
import com.bratania.custom.PagesButtonsHorizLayout;
import com.bratania.custom.PagesButtonsVerticalLayout;

import org.acra.sender.SendingConductor;

public final class DispatchRunnable implements Runnable {
	
	/**
	 * Selects the branch in run. Each constructor fixes it, and first and second must then hold
	 * exactly the types that branch casts to.
	 */
	public final int kind;
	
	//--------------------------------------------------------------------------------------------------------
	
	public DispatchRunnable(final String tag, final Violation e) {
		// Both violation kinds carry the same Violation: kind 2 logs it with the tag and rethrows
		// it, while kind 1 hands it to the policy's listener.
		this.kind = 2;
		this.first = tag;
		this.second = e;
	}
	
	public DispatchRunnable(final FragmentStrictMode.Policy policy, final Violation e) {
		this.kind = 1;
		this.first = policy;
		this.second = e;
	}
	
	public DispatchRunnable(final SendingConductor This, final String caller) {
		// Kind 6 has no case of its own; run reaches it through default, as it would any other
		// unlisted code.
		this.kind = 6;
		this.first = This;
		this.second = caller;
	}
	
	public DispatchRunnable(final TutorialOverlay This, final Hint hint) {
		this.kind = 3;
		this.first = This;
		this.second = hint;
	}
	
	public DispatchRunnable(final PagesButtonsHorizLayout This, final ButtonsHorizPageFragment newPage) {
		this.kind = 4;
		this.first = This;
		this.second = newPage;
	}
	
	public DispatchRunnable(final PagesButtonsVerticalLayout This, final ButtonsVerticalPageFragment newPage) {
		this.kind = 5;
		this.first = This;
		this.second = newPage;
	}
	
	public DispatchRunnable(final ViewTransitionStep using, final View[] views) {
		this.kind = 0;
		this.first = using;
		this.second = views;
	}
	
	//---------------------------------------------------------------------------------------------------------
	
	public final Object first;
	/**
	 * Both fields are typed Object so one class can carry every kind; a mismatched pair fails only
	 * later, with a ClassCastException when run casts it.
	 */
	public final Object second;
	
	//---------------------------------------------------------------------------------------------------------
	
	@Override
	public final void run() {
		switch ( kind ) {
		case 0:
			ViewTransitionStep.applyStep((ViewTransitionStep)first, (View[])second);
			return;
		case 1:
			final FragmentStrictMode.Policy policy = (FragmentStrictMode.Policy)first;
			final Violation v = (Violation)second;
			policy.getListener$fragment_release().onViolation(v);
			return;
		case 2:
			final String tag = (String)first;
			final Violation e = (Violation)second;
			Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + tag, e);
			// The rethrow escapes run, so whatever executes this Runnable receives the violation
			// after it is logged.
			throw e;
		case 3:
			TutorialOverlay.showHintFor((TutorialOverlay)first, (Hint)second);
			return;
		case 4:
			PagesButtonsHorizLayout.selectPage((PagesButtonsHorizLayout)first, (ButtonsHorizPageFragment)second);
			return;
		case 5:
			PagesButtonsVerticalLayout.selectPage((PagesButtonsVerticalLayout)first, (ButtonsVerticalPageFragment)second);
			return;
		default:
			SendingConductor.a((SendingConductor)first, (String)second);
		}
	}
}
