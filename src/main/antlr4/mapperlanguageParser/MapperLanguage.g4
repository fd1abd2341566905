grammar MapperLanguage;

program : enumDecl* varInit* mapping* EOF ;

enumDecl : 'enum' lname=ID '{' lvalues+=ID (',' lvalues+=ID)* '}' ;

varInit : type lid=ID '=' expr ';' ;

varDecl : type lid=ID ;

varDeclList : (varDecl (',' varDecl)*)? ;

type : ID ;

mapping : 'mapping' name=ID '(' lconcList=varDeclList ')' '->' '(' lAbsList=varDeclList ')'
          '{' lmapping=stmtList '}' ('update' '{' lupdate=stmtList '}')? ;

stmtList : stmt* ;

stmt : absCond | ifelse ;

absCond : labsid=ID ':=' expr ';' ;

ifelse : 'if' expr '{' lifbranch=stmtList '}' 'else' '{' lelsebranch=stmtList '}' ;

expr : exprlit
     | lenumType=ID '.' lenumValue=ID
     | lid=ID
     | '(' le1=expr ')'
     | lop=('-' | '!') le1=expr
     | le1=expr lop=('*' | '/') le2=expr
     | le1=expr lop=('+' | '-') le2=expr
     | le1=expr lop='has' le2=expr
     | le1=expr lop=('==' | '!=') le2=expr
     | le1=expr lop='&' le2=expr
     | le1=expr lop='|' le2=expr
     ;

exprlit : lbool=('true' | 'false') | lint=INT | lflags=FLAGS ;

ID : [a-zA-Z_] [a-zA-Z0-9_]* ;
INT : [0-9]+ ;
FLAGS : '$' [a-zA-Z]* ;
WS : [ \t\r\n]+ -> skip ;
