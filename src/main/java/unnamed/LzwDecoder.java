/*
 * Decompresses a 12-bit LZW stream into a Vector of strings split at a separator character.
 * setSource must be called first to bind the input, clear the output and set the separator. decode
 * then reads codes, expands each one through the dictionary onto a stack, and emits the characters
 * in order, starting a new string at each separator. Codes 0-255 are literal characters; new
 * entries take codes from 256 up to 4095.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

public final class LzwDecoder {

	private int top;
	private int[] stack;
	private int nibble;
	private DictEntry[] dict;
	private boolean halfByte;
        private int separator;
	private InputStream input;
	private Vector output;
        /**
         * Holds the partial segment between separators; decode empties it at the start.
         */
        private StringBuffer line = new StringBuffer();

        public final void setSource(InputStream in, Vector out, int sep) {
          input = in;
          output = out;
          output.removeAllElements();
          separator = sep;
        }

	private void emitChar(int n) {
		char c = (char)n;
                if (c != separator) {        
                  line.append(c);
            	  return;
                }
                // The character just before each separator is dropped and empty segments are
                // skipped. For example, "abc" followed by the separator adds "ab". Text after the
                // last separator is never added.
                int pos = line.length();
                if (pos > 0) {
                  line.setLength(pos - 1);
                  output.addElement(line.toString());
                  line.setLength(0);
                }
	}

	private void emitCode(int n) {
	  top = -1;
	  // Follows the prefix chain back to a literal, pushing suffixes as it goes, so the stack
	  // holds the expansion in reverse. Afterwards stack[top] is its first character.
	  while (n >= 256) {
            stack[++top] = dict[n].suffix;
            n = dict[n].prefix;
	  }
	  stack[++top] = n;
	  for (int i = top; i >= 0; i--){        
	    emitChar(stack[i]);        
          }
	}

	// Codes are 12 bits wide: two codes are packed into three bytes.
	private int readCode() {
            int n = -1;
            try {
              // Example: bytes 0x12 0x34 0x56 give code 0x123 (keeping nibble 4), and the next
              // call gives 0x456.
              int b1 = input.read();
              if (b1 == -1) return -1;
              if (halfByte) {
                  n = (nibble << 8) + b1;
              } else {
                  int b2 = input.read();
                  n = (b1 << 4) + (b2 >> 4);
                  nibble = (b2 & 0x0F);
              }
              halfByte = !halfByte;
              return n;
              } catch (Exception e) {
                return -1;
              }
	}

	public final void decode() {        
            if (line.length() > 0) {
              line.setLength(0);
            }
            int previous, code, nextCode = 256;
            // Fresh arrays on each call mean every decode starts with an empty dictionary.
            stack = new int[4096];
            dict = new DictEntry[4096];
            previous = readCode();
            if (previous < 0) return;

            stack[0] = previous;
            emitChar(stack[0]);
            top = 0;
            while((code = readCode()) >= 0)
            {
              // For a known code, the code is expanded first and then previous plus its first
              // character is added. A code equal to nextCode is not in the dictionary yet, so its
              // entry is built first from the previous expansion's first character, still in
              // stack[top], and then expanded.
              if (code < nextCode) {
                  emitCode(code);
                  // Once all 4096 codes are used, the dictionary stops growing.
                  if (nextCode < 4096)
                    dict[nextCode++] = new DictEntry(previous, stack[top]);
              } else {
                  dict[nextCode++] = new DictEntry(previous, stack[top]);
                  emitCode(code);
              }
              previous = code;
            }
            
        }
        
}
