package t3.utils.mongo.completion;

public class StatementChecker {

  private static final String OPERATOR_CHARS = "~!%^&*-+=|:,<>/?.";
  public boolean isOperatorChar( char c ) {
	  for ( int i = 0; i < OPERATOR_CHARS.length(); i++ ) {
		  if ( OPERATOR_CHARS.charAt( i ) == c ) {
			  return true;
		  }
	  }
	  return false;
  }

  public boolean isUseStatement( String statement ) {
	  // A leading space (indexOf 0) is not trimmed, so " use" is not a use statement.
	  if ( statement.indexOf( " " ) > 0 ) {
		  statement = statement.substring( 0, statement.indexOf( " " ) );
	  }
	  return "use".equals( statement );
  }

  /**
     * @param str The escaped string.
     * @param startOffset The location at which to start searching.
     * @param search The character to search for
     * @return The index of the unescaped search token. If no unescaped token
     * was found, then the index of the end of the string is returned.
     */
    int indexOfUnescaped(String str, int startOffset, char search) {
        int i = startOffset;
        for (; i < str.length(); i++) {
            int end = str.indexOf(search, i);
            if (end == -1) {
                // An unterminated string maps to the string's length, which callers treat as
                // running to the end.
                return str.length();
            }
            // A search char after a single backslash is escaped and skipped. After a double
            // backslash the backslash itself is escaped, so the char ends the string.
            if (startOffset != end &&
                    str.charAt(end - 1) == '\\' &&
                    startOffset != end - 1 &&
                    str.charAt(end - 2) != '\\') {
                i = end;
                continue;
            }
            return end;
        }
        return i;
    }

  //is the current statement complete or not?
	//the statement is considered complete given what we know so far about
	//JavaScript, which isn't a whole lot.
	public boolean isStatementComplete(String statement) {

		if(isUseStatement(statement)) {
			return true;
		}

		int squiggles = 0;
		int squares = 0;
		int parens = 0;
		boolean lastCharIsOperator = false;

		for(int i = 0; i < statement.length(); i++) {
			char c = statement.charAt(i);
			switch(c) {
				case '{': squiggles++; break;
				case '}': 
          // An unmatched closer ends the scan and counts as complete, whatever follows.
          if(squiggles <= 0) {
						return true;
          } else {
            squiggles--;
          }
          break;
				case '[': squares++; break;
				case ']': 
          if(squares <= 0) {
						return true;
          } else {
            squares--;
          }
          break;
				case '(': parens++; break;
				case ')': 
          if(parens <= 0) {
						return true;
          } else {
            parens--;
          }
          break;
				case '"':
				case '\'':
          //consume quoted strings.
          i = indexOfUnescaped(statement, i + 1, c);
          // An unclosed quote counts as complete rather than pending.
          if (i >= statement.length()) {
            return true;
          }
          break;
				case '/':
          //check to see if this is a comment; if so, move to the end of it.
				  if(i + 1 < statement.length() && statement.charAt(i + 1) == '/') {
						while(i < statement.length() && statement.charAt(i) != '\n') {
							i++;
						}
					}
					// This skips the operator check, so a lone '/' never marks the statement as
					// ending in an operator. A "//" comment moves i to its newline.
					continue;
        case '+':
        case '-':
          //is this a stand-alone increment/decrement operator,
          //or just negation?
          if (i + 1 < statement.length() && statement.charAt(i + 1) == statement.charAt(i)) {
            // Consumes the "++" or "--" pair without setting lastCharIsOperator, so "x++" is
            // complete, while "x+" is not.
            i++;
            //continue, so we don't get lastCharIsOperator=true
            continue;
          }
          break;
				case '\\':
					if(i + 1 < statement.length() && statement.charAt(i + 1) == '/') {
						i++;
					}
          break;
        }

        if(i >= statement.length()) {
          //if we got 'stuck' while we were consuming
          //a quoted string, for example.
          lastCharIsOperator = false;
          break;
        }

        if(isOperatorChar(statement.charAt(i))) {
          lastCharIsOperator = true;
        } else if(!Character.isWhitespace(statement.charAt(i))) {
          //ignore trailing whitespace.
          lastCharIsOperator = false;
        }
      }

      // Completion requires all brackets balanced and the last non-whitespace char not to be an
      // operator.
      return squiggles == 0 && squares == 0 && 
        parens == 0 && ! lastCharIsOperator;
    }
}
