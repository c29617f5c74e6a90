/*
 * Tracks a walk through TrieNodes from a fixed base node. It also keeps the previous code point, a
 * count and a state byte, which reset sets back.
 */
package unnamed;

public final class EmojiBreakState {
    public final TrieNode base;
    public TrieNode cursor;
    public int count;
    public int previousCodePoint;
    public TrieNode savedCursor;
    public byte state = 1;

    public EmojiBreakState(TrieNode base) {
        this.base = base;
        this.cursor = base;
    }

    public final boolean isEmojiSequence() {
        PropertyTrie trie = this.cursor.value.getMetadataItem();
        // An offset of 0 means the field is absent, so the flag is skipped and only the previous
        // code point decides.
        int fieldOffset = trie.offset(6);
        if (fieldOffset != 0 && trie.buffer.get(fieldOffset + trie.position) != 0) {
            return true;
        }
        // 65039 is U+FE0F, the emoji presentation selector
        return this.previousCodePoint == 65039;
    }

    public final void reset() {
        this.state = (byte) 1;
        this.cursor = this.base;
        this.count = 0;
    }
}
