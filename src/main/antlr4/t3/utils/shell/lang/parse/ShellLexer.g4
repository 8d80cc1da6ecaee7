/*
 * Tokens of the JavaScript typed into IntelliShell (ES2015 style, as the mongo shell reads it).
 * The order of the rules fixes the token types that the program's parse-tree classes use
 * (LineTerminator=2, SemiColon=9, Comma=10, Break=60 ... Identifier=102, WhiteSpaces=105):
 * add new rules only at the end.
 */
lexer grammar ShellLexer;

@members {
    /** When set, comments reach the parser's hidden channel; otherwise they are dropped. */
    private boolean keepComments;
    /** The last token on the default channel, deciding whether '/' starts a regular expression. */
    private Token lastToken;

    /** Keeps comments on the hidden channel instead of dropping them. */
    public void setKeepComments(boolean keepComments) {
        this.keepComments = keepComments;
    }

    @Override
    public Token nextToken() {
        Token token = super.nextToken();
        if (token.getChannel() == Token.DEFAULT_CHANNEL) {
            lastToken = token;
        }
        return token;
    }

    /** A slash starts a regular expression unless the previous token ends an operand. */
    private boolean regexAllowed() {
        if (lastToken == null) {
            return true;
        }
        switch (lastToken.getType()) {
            case Identifier: case NullLiteral: case BooleanLiteral: case This: case Super:
            case CloseBracket: case CloseParen: case DecimalLiteral: case HexIntegerLiteral:
            case OctalIntegerLiteral: case OctalIntegerLiteral2: case BinaryIntegerLiteral:
            case StringLiteral: case TemplateStringLiteral: case PlusPlus: case MinusMinus:
                return false;
            default:
                return true;
        }
    }

    private void comment() {
        if (keepComments) {
            setChannel(HIDDEN);
        } else {
            skip();
        }
    }
}

RegularExpressionLiteral : '/' {regexAllowed()}? RegexFirst RegexChar* '/' IdentifierPart*;
LineTerminator : [\r\n\u2028\u2029] -> channel(HIDDEN);

OpenBracket : '[';
CloseBracket : ']';
OpenParen : '(';
CloseParen : ')';
OpenBrace : '{';
CloseBrace : '}';
SemiColon : ';';
Comma : ',';
Assign : '=';
QuestionMark : '?';
Colon : ':';
Ellipsis : '...';
Dot : '.';
PlusPlus : '++';
MinusMinus : '--';
Plus : '+';
Minus : '-';
BitNot : '~';
Not : '!';
Multiply : '*';
Divide : '/';
Modulus : '%';
RightShiftArithmetic : '>>';
LeftShiftArithmetic : '<<';
RightShiftLogical : '>>>';
LessThan : '<';
MoreThan : '>';
LessThanEquals : '<=';
GreaterThanEquals : '>=';
Equals_ : '==';
NotEquals : '!=';
IdentityEquals : '===';
IdentityNotEquals : '!==';
BitAnd : '&';
BitXOr : '^';
BitOr : '|';
And : '&&';
Or : '||';
MultiplyAssign : '*=';
DivideAssign : '/=';
ModulusAssign : '%=';
PlusAssign : '+=';
MinusAssign : '-=';
LeftShiftArithmeticAssign : '<<=';
RightShiftArithmeticAssign : '>>=';
RightShiftLogicalAssign : '>>>=';
BitAndAssign : '&=';
BitXorAssign : '^=';
BitOrAssign : '|=';
ARROW : '=>';

NullLiteral : 'null';
BooleanLiteral : 'true' | 'false';
DecimalLiteral
    : Digits '.' [0-9]* Exponent?
    | '.' [0-9]+ Exponent?
    | Digits Exponent?
    ;
HexIntegerLiteral : '0' [xX] [0-9a-fA-F]+;
OctalIntegerLiteral : '0' [0-7]+;
OctalIntegerLiteral2 : '0' [oO] [0-7]+;
BinaryIntegerLiteral : '0' [bB] [01]+;

Break : 'break';
Do : 'do';
Instanceof : 'instanceof';
Typeof : 'typeof';
Case : 'case';
Else : 'else';
New : 'new';
Var : 'var';
Catch : 'catch';
Finally : 'finally';
Return : 'return';
Void : 'void';
Continue : 'continue';
For : 'for';
Switch : 'switch';
While : 'while';
Debugger : 'debugger';
Function : 'function';
This : 'this';
With : 'with';
Default : 'default';
If : 'if';
Throw : 'throw';
Delete : 'delete';
In : 'in';
Try : 'try';
Class : 'class';
Enum : 'enum';
Extends : 'extends';
Super : 'super';
Const : 'const';
Export : 'export';
Import : 'import';
Implements : 'implements';
Let : 'let';
Private : 'private';
Public : 'public';
Interface : 'interface';
Package : 'package';
Protected : 'protected';
Static : 'static';
Yield : 'yield';

Identifier : IdentifierStart IdentifierPart*;
StringLiteral
    : '"' (~["\\\r\n] | Escape)* '"'
    | '\'' (~['\\\r\n] | Escape)* '\''
    ;
TemplateStringLiteral : '`' ('\\' . | ~[`\\])* '`';

WhiteSpaces : [\t\u000B\u000C\u0020\u00A0\uFEFF]+ -> channel(HIDDEN);
MultiLineComment : '/*' .*? '*/' {comment();};
SingleLineComment : '//' ~[\r\n\u2028\u2029]* {comment();};
HtmlComment : '<!--' .*? '-->' {comment();};
CDataComment : '<![CDATA[' .*? ']]>' {comment();};
UnexpectedCharacter : .;

fragment Digits : '0' | [1-9] [0-9]*;
fragment Exponent : [eE] [+-]? [0-9]+;
fragment Escape : '\\' (. | '\r\n');
fragment IdentifierStart : [\p{L}\p{Nl}$_] | '\\u' [0-9a-fA-F] [0-9a-fA-F] [0-9a-fA-F] [0-9a-fA-F];
fragment IdentifierPart : IdentifierStart | [\p{Nd}\p{Mn}\p{Mc}\p{Pc}\u200C\u200D];
fragment RegexFirst : ~[*\r\n\u2028\u2029\\/[] | RegexBackslash | '[' RegexClassChar* ']';
fragment RegexChar : ~[\r\n\u2028\u2029\\/[] | RegexBackslash | '[' RegexClassChar* ']';
fragment RegexClassChar : ~[\r\n\u2028\u2029\]\\] | RegexBackslash;
fragment RegexBackslash : '\\' ~[\r\n\u2028\u2029];
