/*
 * Shows a tree of TreeNode objects as a flat, scrollable list. rebuildNodes walks the tree
 * depth-first below a hidden root, listing each node and, if it is expanded, its children, and
 * records each node's depth for indentation. Tree changes mostly just set dirty and call
 * invalidate, so ensureBuilt rebuilds the flat vector the next time a row, count or selection is
 * read. removeNode, refreshNode, insertNode and removeChildAt save the selected node first and
 * select it again afterwards, so the selection follows the node rather than its row index.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TreeList extends ListWidget {
    /**
     * The root is expanded at construction and is never listed itself; its children appear at
     * depth 0.
     */
    TreeNode rootNode = new TreeNode(null);
    /**
     * Visible nodes in display order; position i here is row i of the list.
     */
    private Vector nodes;
    private boolean dirty = false;
    private int indent = 6;
    private boolean showIcons = true;
    private boolean selectToggles = true;
    /**
     * Row height cached by paintItem; fillItem reads it, so it stays 0 until the first paint.
     */
    private int rowHeight;
    public NodeRenderer renderer;
    private TreeNode savedSelection;

    public TreeList() {
        super(null);
        this.rootNode.expanded = true;
        this.savedSelection = null;
        // With selectToggles off, selecting a row fires action 4 instead of expanding or
        // collapsing it.
        this.selectToggles = false;
    }

    private TreeNode nodeAt(int i) {
        return (TreeNode) this.nodes.elementAt(i);
    }

    private void ensureBuilt() {
        if (this.dirty || this.nodes == null) {
            rebuildNodes();
        }
    }

    public final void setIndent(int i) {
        this.indent = i;
        invalidate();
    }

    public final void setShowIcons(boolean b) {
        if (b == this.showIcons) {
            return;
        }
        this.showIcons = b;
        invalidate();
    }

    public final TreeNode getSelectedNode() {
        ensureBuilt();
        // The range check covers an empty list and a selected index of -1, returning null.
        if (getSelectedIndex() >= 0 && getSelectedIndex() < this.nodes.size()) {
            return nodeAt(getSelectedIndex());
        }
        return null;
    }

    public final void setSelectedNode(TreeNode node) {
        ensureBuilt();
        if (getSelectedNode() == node) {
            return;
        }
        int n = this.nodes.size();
        for (int i = 0; i < n; i++) {
            if (nodeAt(i) == node) {
                setSelectedIndex(i);
                return;
            }
        }
        Vector v = new Vector();
        collectAncestors(v, this.rootNode, node);
        int additionalSize;
        // Otherwise every ancestor below the root is expanded and the list rebuilt, so the
        // recursive call finds the node in the flat vector; a node not in the tree leaves the
        // selection unchanged.
        if ((additionalSize = v.size()) != 0) {
            for (int i = 0; i < additionalSize; i++) {
                ((TreeNode) v.elementAt(i)).expanded = true;
            }
            rebuildNodes();
            setSelectedNode(node);
            this.dirty = true;
            invalidate();
        }
    }

    // Adds the nodes on the path from me down to lookingFor, deepest first.
    private boolean collectAncestors(Vector took, TreeNode me, TreeNode lookingFor) {
        // Returns true when lookingFor is found; me and lookingFor themselves are not added, so
        // for root, A, B, C a search for C adds B, then A.
        int count = me.getChildCount();
        for (int i = 0; i < count; i++) {
            TreeNode child;
            if ((child = me.getChild(i)) == lookingFor) {
                return true;
            }
            if (collectAncestors(took, child, lookingFor)) {
                took.addElement(child);
                return true;
            }
        }
        return false;
    }

    protected final void toggleSelected() {
        TreeNode node;
        if ((node = getSelectedNode()) == null) {
            return;
        }
        // In toggle mode a node with children flips its expanded state and the list is rebuilt at
        // once; a leaf does nothing.
        if (this.selectToggles) {
            if (node.getChildCount() != 0) {
                node.expanded = !node.expanded;
                rebuildNodes();
                invalidate();
                return;
            }
            return;
        }
        performAction(getAction(4));
    }

    protected final boolean handlePointer(int ty) {
        TreeNode node;
        if ((node = getSelectedNode()) == null) {
            return false;
        }
        // Claims the event only when the selected node has children and ty is less than the
        // expander limit; with line height 10, depth 2 and indent 6 that limit is 15 + 12 = 27.
        if (node.getChildCount() <= 0 || ty >= ((getLineHeight() * 3) / 2) + (node.depth * this.indent)) {
            return false;
        }
        toggleSelected();
        return true;
    }

    protected final int getItemCount() {
        ensureBuilt();
        return this.nodes.size();
    }

    private void rebuildNodes() {
        // dirty is cleared before rebuilding, and the vector is reused rather than replaced.
        this.dirty = false;
        if (this.nodes == null) {
            this.nodes = new Vector();
        }
        this.nodes.removeAllElements();
        int n = this.rootNode.getChildCount();
        for (int i = 0; i < n; i++) {
            addNodeRecursive(this.rootNode.getChild(i), 0);
        }
        updateLayout();
    }

    private void addNodeRecursive(TreeNode node, int depth) {
        this.nodes.addElement(node);
        node.depth = depth;
        if (node.isExpanded()) {
            int count = node.getChildCount();
            for (int i = 0; i < count; i++) {
                addNodeRecursive(node.getChild(i), depth + 1);
            }
        }
    }

    protected final void fillItem(int i, ListItem item) {
        ensureBuilt();
        TreeNode node = nodeAt(i);
        this.renderer.render(node, item);
        // Offset is depth times indent, plus three quarters of the row height for nodes with
        // children when icons show; depth 1, indent 6 and row height 16 give 6 + 12 = 18.
        item.offset = node.depth * this.indent;
        if (this.showIcons && node.getChildCount() != 0) {
            item.offset += (this.rowHeight * 3) / 4;
        }
    }

    protected final void paintItem(Graphics g, int i, int x, int y, int w, int h, int rowHeight) {
        int textXoffset;
        int imageOffset;

        // Caches the row height that fillItem uses for its icon space.
        this.rowHeight = rowHeight;
        ensureBuilt();
        TreeNode node = (TreeNode) this.nodes.elementAt(i);
        this.renderer.render(node, scratchItem);
        g.setFont(getFont(scratchItem.fontId));
        g.setColor(scratchItem.color);
        int textXbase = x + scratchItem.offset;
        if (this.showIcons) {
            paintIcon(g, x, y, h, rowHeight, nodeAt(i));
        }
        if (scratchItem.icon != null) {
            // Extra icons and the number are only laid out after a first icon; each advances the
            // text start by its width plus a gap.
            textXoffset = scratchItem.icon.getWidth() + 2;
            g.drawImage(scratchItem.icon, textXbase + 1, (y + h) / 2, 6);
            if (scratchItem.showNumber) {
                g.drawString(Integer.toString(scratchItem.number), textXbase + textXoffset - 1, (y + h - rowHeight) / 2, 20);
                textXoffset += getFont(scratchItem.fontId).stringWidth(Integer.toString(scratchItem.number)) + 1;
            }
            if (scratchItem.secondIcon != null) {
                g.drawImage(scratchItem.secondIcon, textXbase + textXoffset - 1, (y + h) / 2, 6);
                textXoffset += scratchItem.secondIcon.getWidth() + 1;
            }
            if (scratchItem.thirdIcon != null) {
                g.drawImage(scratchItem.thirdIcon, textXbase + textXoffset - 1, (y + h) / 2, 6);
                textXoffset += scratchItem.thirdIcon.getWidth() + 1;
            }
            if (scratchItem.fourthIcon != null) {
                g.drawImage(scratchItem.fourthIcon, textXbase + textXoffset - 1, (y + h) / 2, 6);
                textXoffset += scratchItem.fourthIcon.getWidth() + 1;
            }
        } else {
            textXoffset = 0;
        }
        if (scratchItem.text != null) {
            // draw text
            g.drawString(scratchItem.text, textXbase + textXoffset, (y + h - rowHeight) / 2, 20);
        }
        if (scratchItem.rightIcon != null) {
            // Right-hand icons are anchored by their right edge: the first 5 pixels from the
            // screen edge, the second further left by the first one's width plus 2.
            g.drawImage(scratchItem.rightIcon, getScreenWidth() - 5, (y + h) / 2, 10);
            imageOffset = 5 + (scratchItem.rightIcon.getWidth() + 2);
        } else {
            imageOffset = 5;
        }
        if (scratchItem.secondRightIcon != null) {
            g.drawImage(scratchItem.secondRightIcon, getScreenWidth() - imageOffset, (y + h) / 2, 10);
        }
    }

    // Draws the expand/collapse box in front of a node that has children.
    private void paintIcon(Graphics g, int x, int y, int h, int rowHeight, TreeNode node) {
        int size;
        // The box is two thirds of the row height, at least 7 and always odd so the centre lines
        // fall on a pixel; row height 18 gives 12, reduced to 11.
        if ((size = (rowHeight * 2) / 3) < 7) {
            size = 7;
        }
        if (size % 2 == 0) {
            size--;
        }
        if (node.getChildCount() != 0) {
            int top = (y + h - size) / 2;
            int color = g.getColor();
            // Without expand images a box with a horizontal bar is drawn, gaining a vertical bar
            // when collapsed, and the previous colour is restored afterwards.
            if (Screen.expandIcons == null) {
                g.setColor(8421504);
                g.drawRect(x, top, size - 1, size - 1);
                int midX = x + size / 2;
                int midY = top + size / 2;
                g.drawLine(x + 2, midY, x + size - 3, midY);
                if (!node.isExpanded()) {
                    g.drawLine(midX, top + 2, midX, top + size - 3);
                }
                g.setColor(color);
            } else {
                // Image 0 is used for a collapsed node and image 1 for an expanded one.
                int index = !node.isExpanded() ? 0 : 1;
                g.drawImage(Screen.expandIcons.getImage(index), x, top, 20);
            }
        }
    }

    public final TreeNode addNode(TreeNode parent, Object payload) {
        // A null parent means the root, so the node becomes a top-level row.
        if (parent == null) {
            parent = this.rootNode;
        }
        TreeNode child = new TreeNode(payload);
        parent.addChild(child);
        this.dirty = true;
        invalidate();
        return child;
    }

    private TreeNode findParent(TreeNode node, TreeNode lookingFor) {
        // Searches depth-first for the node whose children include lookingFor; returns null when
        // it is not below node.
        if (node.indexOfChild(lookingFor) != -1) {
            return node;
        }
        int count = node.getChildCount();
        for (int i = 0; i < count; i++) {
            TreeNode result;
            if ((result = findParent(node.getChild(i), lookingFor)) != null) {
                return result;
            }
        }
        return null;
    }

    public final boolean removeNode(TreeNode node) {
        // If the removed node was the selection it can't be found again, so restoreSelection
        // leaves the selected index as it was.
        rememberSelection();
        TreeNode parent;
        if ((parent = findParent(this.rootNode, node)) == null) {
            return false;
        }
        int i;
        if ((i = parent.indexOfChild(node)) == -1) {
            return false;
        }
        parent.removeChild(i);
        updateLayout();
        this.dirty = true;
        invalidate();
        restoreSelection();
        return true;
    }

    public final void refreshNode(TreeNode node) {
        rememberSelection();
        if (node == null) {
            node = this.rootNode;
        }
        node.update(this.renderer);
        // Only an expanded node's children appear as rows, so only then is the list marked for
        // rebuild.
        if (node.isExpanded()) {
            this.dirty = true;
            invalidate();
        }
        restoreSelection();
    }

    public final void insertNode(TreeNode parent, TreeNode node, int index) {
        if (parent == null) {
            parent = this.rootNode;
        }
        rememberSelection();
        parent.insertChild(node, index);
        // A collapsed parent's children are not rows, so only an expanded parent forces a rebuild.
        if (parent.isExpanded()) {
            this.dirty = true;
            invalidate();
        }
        restoreSelection();
    }

    public final void removeChildAt(TreeNode parent, int index) {
        if (parent == null) {
            parent = this.rootNode;
        }
        rememberSelection();
        parent.children.removeElementAt(index);
        if (parent.isExpanded()) {
            this.dirty = true;
            invalidate();
        }
        restoreSelection();
    }

    public static int indexOfChild(TreeNode parent, TreeNode node) {
        // A node without a child vector yields -1, the same as a missing child.
        if (parent.children == null) {
            return -1;
        }
        return parent.children.indexOf(node);
    }

    public final void setNodeExpanded(TreeNode node, boolean expanded) {
        if (node.expanded == expanded) {
            return;
        }
        node.expanded = expanded;
        this.dirty = true;
        invalidate();
    }

    public final void clearTree() {
        this.rootNode.removeAllChildren();
        rebuildNodes();
        updateLayout();
        reset();
        invalidate();
    }

    private void rememberSelection() {
        this.savedSelection = getSelectedNode();
    }

    protected final void onFinish() {
        restoreSelection();
    }

    private void restoreSelection() {
        // savedSelection is cleared after use, so a later onFinish with nothing saved passes null,
        // which leaves the selection unchanged.
        setSelectedNode(this.savedSelection);
        this.savedSelection = null;
    }
}
