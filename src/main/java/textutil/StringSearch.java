package textutil;

public abstract class StringSearch  extends StringSearchBase {

	
	  // bit 2 of flags: search from the start of the string
	  public static  int indexOfChar(final String source, final char ch, int fromIndex, int flags) {
		  // Bit 2 set ignores fromIndex and always scans from index 0.
		  if ((flags & 2) != 0) {
			   return source.indexOf(ch, 0);
		  } else {
			   return source.indexOf(ch, fromIndex);
		  }
	  }
	}
