grammar Sql;

options { caseInsensitive = true; }

singleStatement
    : statement SEMICOLON? EOF
    ;

statement
    : query                                                                          #statementDefault
    | SHOW DATABASES                                                                 #showDatabases
    | SHOW SCHEMAS (WHERE where=booleanExpression)?                                  #showSchemas
    | SHOW TABLES ((FROM | IN) qualifiedName)? (WHERE where=booleanExpression)?      #showTables
    | SHOW COLUMNS (FROM | IN) qualifiedName (WHERE where=booleanExpression)?        #showColumns
    | SHOW SESSIONS                                                                  #showSessions
    | SHOW GLOBAL? VARIABLES (LIKE pattern=string)?                                  #showVariables
    | SET SESSION? key=string EQ value=expression                                    #setSessionVariable
    | USE identifier (DOT identifier)?                                               #use
    ;

query
    : queryNoWith
    ;

// LIMIT n, or LIMIT offset, n
queryNoWith
    : queryTerm (ORDER BY sortItem (COMMA sortItem)*)? (LIMIT INTEGER_VALUE (COMMA INTEGER_VALUE)?)?
    ;

queryTerm
    : queryPrimary                                                                   #queryTermDefault
    | left=queryTerm operator=(INTERSECT | UNION | EXCEPT) setQuantifier? right=queryTerm  #setOperation
    ;

queryPrimary
    : querySpecification                                                             #queryPrimaryDefault
    | LPAREN queryNoWith RPAREN                                                      #subquery
    ;

setQuantifier
    : DISTINCT
    | ALL
    ;

sortItem
    : expression ordering=(ASC | DESC)?
    ;

// No DISTINCT/ALL after SELECT: ASTBuilder would drop it.
querySpecification
    : SELECT selectItem (COMMA selectItem)*
      (FROM relation (COMMA relation)*)?
      (WHERE where=booleanExpression)?
      (GROUP BY groupBy)?
      (HAVING having=booleanExpression)?
    ;

groupBy
    : groupingElement (COMMA groupingElement)*
    ;

groupingElement
    : groupingSet                                                                    #singleGroupingSet
    ;

groupingSet
    : LPAREN expression (COMMA expression)* RPAREN
    | expression
    ;

selectItem
    : expression (AS? identifier)?                                                   #selectSingle
    | qualifiedName DOT ASTERISK                                                     #selectAll
    | ASTERISK                                                                       #selectAll
    ;

relation
    : left=relation
      ( CROSS JOIN right=aliasedRelation
      | joinType? JOIN rightRelation=relation joinCriteria
      | NATURAL joinType? JOIN right=aliasedRelation
      )                                                                              #joinRelation
    | aliasedRelation                                                                #relationDefault
    ;

joinType
    : INNER
    | LEFT OUTER?
    | RIGHT OUTER?
    | FULL OUTER?
    ;

joinCriteria
    : ON booleanExpression
    ;

// Column aliases only without a table alias: ASTBuilder refuses them there but would drop them after one.
aliasedRelation
    : relationPrimary (AS? identifier | columnAliases)?
    ;

columnAliases
    : LPAREN identifier (COMMA identifier)* RPAREN
    ;

relationPrimary
    : qualifiedName                                                                  #tableName
    | LPAREN query RPAREN                                                            #subqueryRelation
    ;

expression
    : booleanExpression
    ;

// $valueExpression gives PredicatedContext the field ASTBuilder reads.
booleanExpression
    : valueExpression predicate[$valueExpression.ctx]?                               #predicated
    | NOT booleanExpression                                                          #logicalNot
    | booleanExpression AND booleanExpression                                        #logicalBinary
    | booleanExpression OR booleanExpression                                         #logicalBinary
    ;

predicate[ParserRuleContext value]
    : comparisonOperator right=valueExpression                                       #comparison
    | NOT? IN LPAREN expression (COMMA expression)* RPAREN                           #inList
    | NOT? IN LPAREN query RPAREN                                                    #inSubquery
    | NOT? LIKE pattern=valueExpression (ESCAPE escape=valueExpression)?             #like
    | IS NOT? NULL                                                                   #nullPredicate
    ;

valueExpression
    : primaryExpression                                                              #valueExpressionDefault
    | operator=(MINUS | PLUS) valueExpression                                        #arithmeticUnary
    | left=valueExpression operator=(ASTERISK | SLASH | PERCENT) right=valueExpression  #arithmeticBinary
    | left=valueExpression operator=(PLUS | MINUS) right=valueExpression             #arithmeticBinary
    ;

primaryExpression
    : NULL                                                                           #nullLiteral
    | LBRACE IDENTIFIER STRING RBRACE                                                #ksqlTimeLiteral
    | identifier string                                                              #typeConstructor
    | number                                                                         #numericLiteral
    | booleanValue                                                                   #booleanLiteral
    | string                                                                         #stringLiteral
    | QUESTION                                                                       #parameter
    | qualifiedName LPAREN ASTERISK RPAREN                                           #functionCall
    | qualifiedName LPAREN (expression (COMMA expression)*)? RPAREN                  #functionCall
    | LPAREN query RPAREN                                                            #subqueryExpression
    | CASE valueExpression whenClause+ (ELSE elseExpression=expression)? END         #simpleCase
    | CASE whenClause+ (ELSE elseExpression=expression)? END                         #searchedCase
    | CAST LPAREN expression AS type RPAREN                                          #cast
    | name=CURRENT_DATE                                                              #specialDateTimeFunction
    | name=CURRENT_TIME (LPAREN precision=INTEGER_VALUE RPAREN)?                     #specialDateTimeFunction
    | name=CURRENT_TIMESTAMP (LPAREN precision=INTEGER_VALUE RPAREN)?                #specialDateTimeFunction
    | name=LOCALTIME (LPAREN precision=INTEGER_VALUE RPAREN)?                        #specialDateTimeFunction
    | name=LOCALTIMESTAMP (LPAREN precision=INTEGER_VALUE RPAREN)?                   #specialDateTimeFunction
    | identifier                                                                     #columnReference
    | base=primaryExpression DOT fieldName=identifier                                #dereference
    | LPAREN expression RPAREN                                                       #parenthesizedExpression
    ;

whenClause
    : WHEN condition=expression THEN result=expression
    ;

number
    : DECIMAL_VALUE                                                                  #decimalLiteral
    | DOUBLE_VALUE                                                                   #doubleLiteral
    | INTEGER_VALUE                                                                  #integerLiteral
    | BIGINT_VALUE                                                                   #bigIntLiteral
    ;

string
    : STRING                                                                         #basicStringLiteral
    ;

booleanValue
    : TRUE
    | FALSE
    ;

comparisonOperator
    : EQ | NEQ | LT | LTE | GT | GTE
    ;

qualifiedName
    : identifier (DOT identifier)*
    ;

type
    : identifier
    ;

identifier
    : IDENTIFIER                                                                     #unquotedIdentifier
    | QUOTED_IDENTIFIER                                                              #quotedIdentifier
    | nonReserved                                                                    #unquotedIdentifier
    | BACKQUOTED_IDENTIFIER                                                          #backQuotedIdentifier
    | DIGIT_IDENTIFIER                                                               #digitIdentifier
    ;

// Keywords that stay usable as names. DATE, TIME, DATETIME, VERSION, CURRENT_USER, CURRENT_SCHEMA are plain
// identifiers (no lexer rule), so DATE '2020-01-01' and VERSION() parse.
nonReserved
    : COLUMNS | DATABASES | GLOBAL | SCHEMAS | SESSION | SESSIONS | TABLES | VARIABLES
    ;

// Lexer.

EQ : '=' ;
NEQ : '<>' | '!=' ;
LT : '<' ;
LTE : '<=' ;
GT : '>' ;
GTE : '>=' ;
PLUS : '+' ;
MINUS : '-' ;
ASTERISK : '*' ;
SLASH : '/' ;
PERCENT : '%' ;
COMMA : ',' ;
DOT : '.' ;
LPAREN : '(' ;
RPAREN : ')' ;
LBRACE : '{' ;
RBRACE : '}' ;
QUESTION : '?' ;
SEMICOLON : ';' ;

ALL : 'ALL' ;
AND : 'AND' ;
AS : 'AS' ;
ASC : 'ASC' ;
BY : 'BY' ;
CASE : 'CASE' ;
CAST : 'CAST' ;
COLUMNS : 'COLUMNS' ;
CROSS : 'CROSS' ;
CURRENT_DATE : 'CURRENT_DATE' ;
CURRENT_TIME : 'CURRENT_TIME' ;
CURRENT_TIMESTAMP : 'CURRENT_TIMESTAMP' ;
DATABASES : 'DATABASES' ;
DESC : 'DESC' ;
DISTINCT : 'DISTINCT' ;
ELSE : 'ELSE' ;
END : 'END' ;
ESCAPE : 'ESCAPE' ;
EXCEPT : 'EXCEPT' ;
FALSE : 'FALSE' ;
FROM : 'FROM' ;
FULL : 'FULL' ;
GLOBAL : 'GLOBAL' ;
GROUP : 'GROUP' ;
HAVING : 'HAVING' ;
IN : 'IN' ;
INNER : 'INNER' ;
INTERSECT : 'INTERSECT' ;
IS : 'IS' ;
JOIN : 'JOIN' ;
LEFT : 'LEFT' ;
LIKE : 'LIKE' ;
LIMIT : 'LIMIT' ;
LOCALTIME : 'LOCALTIME' ;
LOCALTIMESTAMP : 'LOCALTIMESTAMP' ;
NATURAL : 'NATURAL' ;
NOT : 'NOT' ;
NULL : 'NULL' ;
ON : 'ON' ;
OR : 'OR' ;
ORDER : 'ORDER' ;
OUTER : 'OUTER' ;
RIGHT : 'RIGHT' ;
SCHEMAS : 'SCHEMAS' ;
SELECT : 'SELECT' ;
SESSION : 'SESSION' ;
SESSIONS : 'SESSIONS' ;
SET : 'SET' ;
SHOW : 'SHOW' ;
TABLES : 'TABLES' ;
THEN : 'THEN' ;
TRUE : 'TRUE' ;
UNION : 'UNION' ;
USE : 'USE' ;
VARIABLES : 'VARIABLES' ;
WHEN : 'WHEN' ;
WHERE : 'WHERE' ;

STRING : '\'' ( ~'\'' | '\'\'' )* '\'' ;
INTEGER_VALUE : DIGIT+ ;
BIGINT_VALUE : DIGIT+ 'L' ;
DECIMAL_VALUE : DIGIT+ '.' DIGIT* | '.' DIGIT+ ;
DOUBLE_VALUE : DIGIT+ ('.' DIGIT*)? EXPONENT | '.' DIGIT+ EXPONENT ;
IDENTIFIER : (LETTER | '_') (LETTER | DIGIT | '_')* ;
DIGIT_IDENTIFIER : DIGIT (LETTER | DIGIT | '_')+ ;
QUOTED_IDENTIFIER : '"' ( ~'"' | '""' )* '"' ;
BACKQUOTED_IDENTIFIER : '`' ( ~'`' | '``' )* '`' ;

SIMPLE_COMMENT : '--' ~[\r\n]* -> skip ;
BRACKETED_COMMENT : '/*' .*? '*/' -> skip ;
WS : [ \r\n\t]+ -> skip ;
// Any other character reaches the parser, which reports it as a syntax error.
UNRECOGNIZED : . ;

fragment EXPONENT : 'E' [+-]? DIGIT+ ;
fragment DIGIT : [0-9] ;
fragment LETTER : [A-Z] ;
