/*
 * Adapts the editor's annotations for the JFace annotation painter. Each annotation keeps its own
 * type, every annotation is reported as multi-line, and an annotation is temporary exactly when it
 * is not persistent.
 */
package t3.utils.editor;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationAccess;

/**
 * Tells the editor's annotation painter the type of each annotation.
 */
class AnnotationAccess implements IAnnotationAccess {
    final StyledTextEditor editor;

    AnnotationAccess(StyledTextEditor editor) {
        this.editor = editor;
    }

    @Override
    public Object getType(Annotation annotation) {
        return annotation.getType();
    }

    @Override
    public boolean isMultiLine(Annotation annotation) {
        return true;
    }

    @Override
    public boolean isTemporary(Annotation annotation) {
        return !annotation.isPersistent();
    }
}
