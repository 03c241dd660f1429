package cad.model;

/**
 * The vertex kind of image entities: an Attachment control point.
 */
public class ControlVertex extends Attachment {
    public ControlVertex(CadDocument document, Entity parent) {
        super(document, parent);
    }
}
