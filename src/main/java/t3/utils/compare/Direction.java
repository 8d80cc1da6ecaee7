package t3.utils.compare;

/**
 * The side of a comparison a copy goes from: SOURCE copies source to target, TARGET the reverse.
 */
public enum Direction
{
    SOURCE, TARGET;

    /** The other side. */
    public Direction getOppositeLocation()
    {
        return this == SOURCE ? TARGET : SOURCE;
    }
}
