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

// Lexer. ASTBuilder switches on raw token ids: CURRENT_DATE = 42, CURRENT_TIME = 44, CURRENT_TIMESTAMP = 45,
// LOCALTIME = 110, LOCALTIMESTAMP = 111, UNION = 202. Ids follow the order of the rules below (every literal of the
// parser has a named rule, so there are no implicit tokens); the PAD_nnn rules only fill the gaps, each matching
// one private-use character that SQL text never holds.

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
PAD_029 : '\uE029' ; PAD_030 : '\uE030' ; PAD_031 : '\uE031' ; PAD_032 : '\uE032' ; PAD_033 : '\uE033' ; PAD_034 : '\uE034' ;
PAD_035 : '\uE035' ; PAD_036 : '\uE036' ; PAD_037 : '\uE037' ; PAD_038 : '\uE038' ; PAD_039 : '\uE039' ; PAD_040 : '\uE040' ;
PAD_041 : '\uE041' ;
CURRENT_DATE : 'CURRENT_DATE' ;
PAD_043 : '\uE043' ;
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
PAD_067 : '\uE067' ; PAD_068 : '\uE068' ; PAD_069 : '\uE069' ; PAD_070 : '\uE070' ; PAD_071 : '\uE071' ; PAD_072 : '\uE072' ;
PAD_073 : '\uE073' ; PAD_074 : '\uE074' ; PAD_075 : '\uE075' ; PAD_076 : '\uE076' ; PAD_077 : '\uE077' ; PAD_078 : '\uE078' ;
PAD_079 : '\uE079' ; PAD_080 : '\uE080' ; PAD_081 : '\uE081' ; PAD_082 : '\uE082' ; PAD_083 : '\uE083' ; PAD_084 : '\uE084' ;
PAD_085 : '\uE085' ; PAD_086 : '\uE086' ; PAD_087 : '\uE087' ; PAD_088 : '\uE088' ; PAD_089 : '\uE089' ; PAD_090 : '\uE090' ;
PAD_091 : '\uE091' ; PAD_092 : '\uE092' ; PAD_093 : '\uE093' ; PAD_094 : '\uE094' ; PAD_095 : '\uE095' ; PAD_096 : '\uE096' ;
PAD_097 : '\uE097' ; PAD_098 : '\uE098' ; PAD_099 : '\uE099' ; PAD_100 : '\uE100' ; PAD_101 : '\uE101' ; PAD_102 : '\uE102' ;
PAD_103 : '\uE103' ; PAD_104 : '\uE104' ; PAD_105 : '\uE105' ; PAD_106 : '\uE106' ; PAD_107 : '\uE107' ; PAD_108 : '\uE108' ;
PAD_109 : '\uE109' ;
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
PAD_129 : '\uE129' ; PAD_130 : '\uE130' ; PAD_131 : '\uE131' ; PAD_132 : '\uE132' ; PAD_133 : '\uE133' ; PAD_134 : '\uE134' ;
PAD_135 : '\uE135' ; PAD_136 : '\uE136' ; PAD_137 : '\uE137' ; PAD_138 : '\uE138' ; PAD_139 : '\uE139' ; PAD_140 : '\uE140' ;
PAD_141 : '\uE141' ; PAD_142 : '\uE142' ; PAD_143 : '\uE143' ; PAD_144 : '\uE144' ; PAD_145 : '\uE145' ; PAD_146 : '\uE146' ;
PAD_147 : '\uE147' ; PAD_148 : '\uE148' ; PAD_149 : '\uE149' ; PAD_150 : '\uE150' ; PAD_151 : '\uE151' ; PAD_152 : '\uE152' ;
PAD_153 : '\uE153' ; PAD_154 : '\uE154' ; PAD_155 : '\uE155' ; PAD_156 : '\uE156' ; PAD_157 : '\uE157' ; PAD_158 : '\uE158' ;
PAD_159 : '\uE159' ; PAD_160 : '\uE160' ; PAD_161 : '\uE161' ; PAD_162 : '\uE162' ; PAD_163 : '\uE163' ; PAD_164 : '\uE164' ;
PAD_165 : '\uE165' ; PAD_166 : '\uE166' ; PAD_167 : '\uE167' ; PAD_168 : '\uE168' ; PAD_169 : '\uE169' ; PAD_170 : '\uE170' ;
PAD_171 : '\uE171' ; PAD_172 : '\uE172' ; PAD_173 : '\uE173' ; PAD_174 : '\uE174' ; PAD_175 : '\uE175' ; PAD_176 : '\uE176' ;
PAD_177 : '\uE177' ; PAD_178 : '\uE178' ; PAD_179 : '\uE179' ; PAD_180 : '\uE180' ; PAD_181 : '\uE181' ; PAD_182 : '\uE182' ;
PAD_183 : '\uE183' ; PAD_184 : '\uE184' ; PAD_185 : '\uE185' ; PAD_186 : '\uE186' ; PAD_187 : '\uE187' ; PAD_188 : '\uE188' ;
PAD_189 : '\uE189' ; PAD_190 : '\uE190' ; PAD_191 : '\uE191' ; PAD_192 : '\uE192' ; PAD_193 : '\uE193' ; PAD_194 : '\uE194' ;
PAD_195 : '\uE195' ; PAD_196 : '\uE196' ; PAD_197 : '\uE197' ; PAD_198 : '\uE198' ; PAD_199 : '\uE199' ; PAD_200 : '\uE200' ;
PAD_201 : '\uE201' ;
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
