/*
 * The JavaScript of IntelliShell scripts. The order of the rules fixes the rule indexes that
 * the program's parse-tree classes return (block=3, breakStatement=14, caseBlock=18 ...
 * classElement=31): add new rules only at the end. TreeJoin copies the generated tree, by rule
 * and alternative label, into the program's classes (a call of a member becomes one MethodCall).
 */
parser grammar ShellParser;

options { tokenVocab = ShellLexer; }

@members {
    /** Parses a script with comments dropped and without console error output. */
    public ShellParser(String script) {
        this(new ShellLexerBuilder(script).tokenize());
        removeErrorListeners();
    }

    /**
     * Parses the whole script into the program's own tree. The fast SLL prediction is tried
     * first, silently; only a script it cannot parse is parsed again with full LL prediction,
     * which also reports the syntax errors.
     */
    public RootContext parseProgram() {
        ANTLRErrorStrategy strategy = getErrorHandler();
        java.util.List<ANTLRErrorListener> listeners = new java.util.ArrayList<>(getErrorListeners());
        removeErrorListeners();
        setErrorHandler(new BailErrorStrategy());
        getInterpreter().setPredictionMode(PredictionMode.SLL);
        try {
            return TreeJoin.join(program());
        } catch (org.antlr.v4.runtime.misc.ParseCancellationException e) {
            reset();
        } finally {
            setErrorHandler(strategy);
            listeners.forEach(this::addErrorListener);
            getInterpreter().setPredictionMode(PredictionMode.LL);
        }
        return TreeJoin.join(program());
    }

    /** Parses the whole script; the result holds the program's own tree. */
    public t3.utils.mongo.parser.tree.ParseResult parse() {
        return new t3.utils.mongo.parser.tree.ParseResult(parseProgram());
    }

    /** True when a line break (or a comment holding one) precedes the next token. */
    protected boolean lineTerminatorAhead() {
        for (int index = _input.LT(1).getTokenIndex() - 1; index >= 0; index--) {
            Token token = _input.get(index);
            if (token.getChannel() == Token.DEFAULT_CHANNEL) {
                return false;
            }
            if (token.getType() == LineTerminator
                    || token.getType() == MultiLineComment && token.getText().matches("(?s).*[\r\n\u2028\u2029].*")) {
                return true;
            }
        }
        return false;
    }
}

program : sourceElements? EOF;
sourceElement : Export? statement;
statement
    : block
    | variableStatement
    | emptyStatement
    | classDeclaration
    | expressionStatement
    | ifStatement
    | iterationStatement
    | continueStatement
    | breakStatement
    | returnStatement
    | withStatement
    | labelledStatement
    | switchStatement
    | throwStatement
    | tryStatement
    | debuggerStatement
    | functionDeclaration
    ;
block : '{' statementList? '}';
statementList : statement+;
variableStatement : varModifier variableDeclarationList eos;
variableDeclarationList : variableDeclaration (',' variableDeclaration)*;
variableDeclaration : (Identifier | arrayLiteral | objectLiteral) ('=' singleExpression)?;
emptyStatement : SemiColon;
expressionStatement : {_input.LA(1) != OpenBrace && _input.LA(1) != Function && _input.LA(1) != Class}? expressionSequence eos;
ifStatement : If '(' expressionSequence ')' statement (Else statement)?;
iterationStatement
    : Do statement While '(' expressionSequence ')' eos # ForEach
    | While '(' expressionSequence ')' statement # KeywordHeader
    | For '(' expressionSequence? ';' expressionSequence? ';' expressionSequence? ')' statement # FunctionHeader
    | For '(' varModifier variableDeclarationList ';' expressionSequence? ';' expressionSequence? ')' statement # FunctionHeaderWithParams
    | For '(' singleExpression (In | Identifier) expressionSequence ')' statement # ForLoopHeader
    | For '(' varModifier variableDeclaration (In | Identifier) expressionSequence ')' statement # DoHeader
    ;
varModifier : Var | Let | Const;
continueStatement : Continue ({!lineTerminatorAhead()}? Identifier)? eos;
breakStatement : Break ({!lineTerminatorAhead()}? Identifier)? eos;
returnStatement : Return ({!lineTerminatorAhead()}? expressionSequence)? eos;
withStatement : With '(' expressionSequence ')' statement;
switchStatement : Switch '(' expressionSequence ')' caseBlock;
caseBlock : '{' caseClauses? (defaultClause caseClauses?)? '}';
caseClauses : caseClause+;
caseClause : Case expressionSequence ':' statementList?;
defaultClause : Default ':' statementList?;
labelledStatement : Identifier ':' statement;
throwStatement : Throw {!lineTerminatorAhead()}?<fail={"expects the thrown value on the line of throw"}> expressionSequence eos;
tryStatement : Try block (catchProduction finallyProduction? | finallyProduction);
catchProduction : Catch '(' Identifier ')' block;
finallyProduction : Finally block;
debuggerStatement : Debugger eos;
functionDeclaration : Function Identifier '(' formalParameterList? ')' '{' functionBody '}';
classDeclaration : Class Identifier classTail;
classTail : (Extends singleExpression)? '{' classElement* '}';
classElement : Static? methodDefinition;
methodDefinition
    : propertyName '(' formalParameterList? ')' '{' functionBody '}'
    | getter '(' ')' '{' functionBody '}'
    | setter '(' formalParameterList? ')' '{' functionBody '}'
    | generatorMethod
    ;
generatorMethod : '*' Identifier '(' formalParameterList? ')' '{' functionBody '}';
formalParameterList
    : formalParameterArg (',' formalParameterArg)* (',' lastFormalParameterArg)?
    | lastFormalParameterArg
    | arrayLiteral
    | objectLiteral
    ;
formalParameterArg : Identifier ('=' singleExpression)?;
lastFormalParameterArg : Ellipsis Identifier;
functionBody : sourceElements?;
sourceElements : sourceElement+;
arrayLiteral : '[' ','* elementList? ','* ']';
elementList : singleExpression (','+ singleExpression)* (','+ lastElement)? | lastElement;
lastElement : Ellipsis Identifier;
objectLiteral : '{' (propertyAssignment (',' propertyAssignment)* ','?)? '}';
propertyAssignment
    : propertyName (':' | '=') singleExpression # MemberSelect
    | '[' singleExpression ']' ':' singleExpression # ArrayDescriptor
    | getter '(' ')' '{' functionBody '}' # NoArgBlock
    | setter '(' Identifier ')' '{' functionBody '}' # CallBlock
    | singleExpression # ExpressionWrapper
    ;
propertyName : identifierName | StringLiteral | numericLiteral;
arguments : '(' (expressionSequence (',' lastArgument)? | lastArgument)? ')';
lastArgument : Ellipsis Identifier;
expressionSequence : singleExpression (',' singleExpression)*;
singleExpression
    : Function Identifier? '(' formalParameterList? ')' '{' functionBody '}' # MethodDeclaration
    | Class Identifier? classTail # Parenthesized
    | singleExpression '[' expressionSequence ']' # ChildrenRule
    | singleExpression '.' identifierName # MemberDot
    | singleExpression arguments # FreeCall
    | New singleExpression arguments? # ConstructorCall
    | singleExpression {!lineTerminatorAhead()}? ('++' | '--') # StatementNode
    | (Delete | Void | Typeof | '++' | '--' | '+' | '-' | '~' | '!') singleExpression # StatementNode
    | singleExpression ('*' | '/' | '%') singleExpression # OperatorChain
    | singleExpression ('+' | '-') singleExpression # OperatorChain
    | singleExpression ('<<' | '>>' | '>>>') singleExpression # OperatorChain
    | singleExpression ('<' | '>' | '<=' | '>=') singleExpression # OperatorChain
    | singleExpression (Instanceof | In) singleExpression # OperatorChain
    | singleExpression ('==' | '!=' | '===' | '!==') singleExpression # OperatorChain
    | singleExpression '&' singleExpression # OperatorChain
    | singleExpression '^' singleExpression # OperatorChain
    | singleExpression '|' singleExpression # OperatorChain
    | singleExpression '&&' singleExpression # OperatorChain
    | singleExpression '||' singleExpression # OperatorChain
    | <assoc = right> singleExpression '?' singleExpression ':' singleExpression # Ternary
    | <assoc = right> singleExpression ('=' | assignmentOperator) singleExpression # AssignmentChain
    | This # QualifiedReference
    | Super # QualifiedReference
    | Identifier # Identifier
    | literal # LiteralNode
    | arrayLiteral # DelimitedSequence
    | objectLiteral # DelimitedSequence
    | '(' expressionSequence ')' # ParenthesizedExpression
    | arrowFunctionParameters '=>' arrowFunctionBody # LambdaHead
    ;
arrowFunctionParameters : Identifier | '(' formalParameterList? ')';
arrowFunctionBody : '{' functionBody '}' | singleExpression;
assignmentOperator : '*=' | '/=' | '%=' | '+=' | '-=' | '<<=' | '>>=' | '>>>=' | '&=' | '^=' | '|=';
literal
    : NullLiteral | BooleanLiteral | StringLiteral | TemplateStringLiteral
    | RegularExpressionLiteral | numericLiteral
    ;
numericLiteral : DecimalLiteral | HexIntegerLiteral | OctalIntegerLiteral | OctalIntegerLiteral2 | BinaryIntegerLiteral;
identifierName : Identifier | reservedWord;
reservedWord : keyword | NullLiteral | BooleanLiteral;
keyword
    : Break | Do | Instanceof | Typeof | Case | Else | New | Var | Catch | Finally | Return
    | Void | Continue | For | Switch | While | Debugger | Function | This | With | Default
    | If | Throw | Delete | In | Try | Class | Enum | Extends | Super | Const | Export
    | Import | Implements | Let | Private | Public | Interface | Package | Protected | Static
    | Yield
    ;
getter : {_input.LT(1).getText().equals("get")}? Identifier propertyName;
setter : {_input.LT(1).getText().equals("set")}? Identifier propertyName;
eos : SemiColon | EOF | {lineTerminatorAhead()}?<fail={"expects ';' or a line break before " + _input.LT(1).getText()}> | {_input.LT(1).getType() == CloseBrace}?;
