package unnamed;

import android.util.SparseArray;

public final class TrieNode {
    public CodePointEntry value;
    public final SparseArray children;

    /**
     * Child nodes created during insert start with capacity 1.
     */
    public TrieNode(int initialCapacity) {
        this.children = new SparseArray(initialCapacity);
    }

    // Descends one code point per level and stores the entry at the node for its last code point
    public final void insert(CodePointEntry source, int sourceOffset, int diff) {
        int a = source.codePointAt(sourceOffset);
        SparseArray sparseArray = this.children;
        TrieNode trieNode = (TrieNode) sparseArray.get(a);
        if (trieNode == null) {
            trieNode = new TrieNode(1);
            sparseArray.put(source.codePointAt(sourceOffset), trieNode);
        }
        // Recursion stops when sourceOffset reaches diff, so diff indexes the last code point; a
        // later entry on the same path replaces the earlier one.
        if (diff > sourceOffset) {
            trieNode.insert(source, sourceOffset + 1, diff);
        } else {
            trieNode.value = source;
        }
    }
}
