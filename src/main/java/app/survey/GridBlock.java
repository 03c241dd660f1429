package app.survey;

/** Grid block of a ProjectState; it has no fields that any caller reads. */
public class GridBlock {

	public void reset() {
	}
}
