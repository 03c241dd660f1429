package app.store;

import command.Command;
import app.instrument.InstrumentModel;

import java.util.ArrayList;

/**
 * Holds the handler singleton that matches the selected instrument model.
 *
 * @param <baseCmdClass> The Command subclass accepted by this handler.
 */
public abstract class InstrumentHandler<baseCmdClass extends Command> {

    private static InstrumentHandler instance = null;

    public InstrumentHandler() {
        new ArrayList<>();
    }

    public static InstrumentHandler getInstance() {
        if (instance == null) instance = new UndefinedMode();
        return instance;
    }

    public abstract InstrumentModel getModel();

    /**
     * Keeps the singleton if it already serves the given model, otherwise creates a new one.
     *
     * @param model The instrument model selected.
     */
    public void onModelChanged(InstrumentModel model) {
        // Only BrataniaR80 and GeoMax_GEOCOM have their own handlers. Every other model, Sokkia and
        // the other Bratania ones included, gets UndefinedMode.
        switch (model) {
            case BrataniaR80:
                if (instance == null || instance.getModel() != model)
                    instance = new BrataniaR80Stream();
                break;

            case GeoMax_GEOCOM:
                if (instance == null || instance.getModel() != model)
                    instance = new GeocomMode();
                break;

            default:
                // The default branch always builds a fresh UndefinedMode, even when the current
                // instance is already one.
                instance = new UndefinedMode();
                break;
        }
    }
}
