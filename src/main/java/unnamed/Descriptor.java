/*
 * Declares the accessors for an item's size, name, offset, depth, label, kind and equality.
 */
package unnamed;

public interface Descriptor {
    public boolean equals(Object other);
    public int getSize();
    public String getName();
    public int getOffset();
    public int getDepth();
    public String getLabel();
    public int getKind();
}
