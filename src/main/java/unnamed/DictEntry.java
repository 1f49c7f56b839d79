/*
 * One dictionary entry for the decoder: a prefix code plus the character code appended to it.
 */
package unnamed;

final class DictEntry {
    int prefix;
    int suffix;
    
    public DictEntry(int prefix, int suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }
}
