/*
 * Turns SQL text into an Executor without running it. prepare stores the parameters and installs
 * the context on the thread. It parses with ANTLR, whose listeners throw on the first syntax
 * error, then validates. Queries and SHOW statements are translated to a plan, bound against the
 * context and compiled. USE chains its schema-changing executor before its compiled result. Any
 * other statement is treated as SET, whose value is written only when the executor runs.
 */
package kd.bos.flydb.core;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.interpreter.BindNodeCompiler;
import kd.bos.flydb.core.interpreter.Executor;
import kd.bos.flydb.core.interpreter.algox.AlgoXBindNodeCompiler;
import kd.bos.flydb.core.interpreter.bind.BindableNode;
import kd.bos.flydb.core.interpreter.bind.RelBinder;
import kd.bos.flydb.core.rel.RelTranslator;
import kd.bos.flydb.core.sql.parser.ASTBuilder;
import kd.bos.flydb.core.sql.parser.antlr4.SqlLexer;
import kd.bos.flydb.core.sql.parser.antlr4.SqlParser;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlParserPosition;
import kd.bos.flydb.core.sql.tree.SqlSetVariable;
import kd.bos.flydb.core.sql.tree.SqlShowVariables;
import kd.bos.flydb.core.sql.validate.impl.SqlValidatorImpl;
import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;

/**
 * Runs one statement of a session: parse, validate, translate, bind and compile.
 */
public class FlyPrepare implements BindNodeCompiler {

    /**
     * One shared stateless listener. It throws at the first error, so lexing or parsing stops
     * instead of recovering, and the ANTLR line and column become the position prefix.
     */
    private static final BaseErrorListener SYNTAX_ERROR_LISTENER = new BaseErrorListener() {
        @Override
        public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine, String msg, RecognitionException e) {
            throw Exceptions.of(ErrorCode.SyntaxError, new SqlParserPosition(line, charPositionInLine), msg);
        }
    };

    private final Context context;

    FlyPrepare(Context context) {
        this.context = context;
    }

    /**
     * Installs the context on this thread and returns the statement's executor. USE and SET act
     * when the executor runs; SET's executor returns null.
     */
    public Executor prepare(String sql, Object... parameters) {
        // Set before validation, so anything reading the context during validate, translate or
        // bind sees this statement's parameters.
        context.setParameters(parameters);
        // Code reached from validation and binding on this thread can reach the session through
        // Contexts.get.
        Contexts.set(context);
        SqlValidatorImpl validator = new SqlValidatorImpl(context.getValidateConfig(), null, context.getAuthorityValidator(), context.getSchemaFactory());
        SqlNode node = validator.validate(parse(sql));
        RelTranslator translator = new RelTranslator();
        // SqlShowVariables is tested before the general SHOW kind, so it gets its own translation
        // even if its kind also belongs to SHOW.
        if (node.isBelong(SqlKind.TOP_LEVEL)) {
            return compile(RelBinder.bind(translator.transQuery(node, validator), context));
        } else if (node instanceof SqlShowVariables) {
            return compile(RelBinder.bind(translator.transShowVariablesStatement(node, validator), context));
        } else if (node.isBelong(SqlKind.SHOW)) {
            return compile(RelBinder.bind(translator.transShowStatement(node, validator), context));
        } else if (node.getKind() == SqlKind.USE) {
            // A USE supplier must have been registered; otherwise getSupplier returns null and get
            // throws NullPointerException.
            Executor use = ExecutorManager.getSupplier(SqlKind.USE).get(node, context);
            Executor resultExecutor = compile(RelBinder.bind(translator.transUse(node, validator), context));
            // Both executors are built now, but the schema change runs first when executed; the
            // compiled result's answer is returned.
            return () -> {
                use.executeQuery();
                return resultExecutor.executeQuery();
            };
        }
        // Anything not matched above must be a SqlSetVariable.
        SqlSetVariable set = node.cast(SqlSetVariable.class);
        String key = ((String) set.getOperand(SqlSetVariable.KEY_OPERAND).cast(SqlLiteral.class).getValue()).trim();
        SqlNode valueNode = set.getOperand(SqlSetVariable.VALUE_OPERAND);
        // A literal stores its value's string form; any other node stores its SQL text.
        String value = valueNode instanceof SqlLiteral ? String.valueOf(((SqlLiteral) valueNode).getValue()) : valueNode.toSql();
        // The setting is written only when the executor runs, not at prepare time.
        return () -> {
            context.setConfig(key, value);
            return null;
        };
    }

    /**
     * Uses a new compiler each call, since a compiler keeps per-query state.
     */
    @Override
    public Executor compile(BindableNode node) {
        return new AlgoXBindNodeCompiler().compile(node);
    }

    private static SqlNode parse(String sql) {
        SqlLexer lexer = new SqlLexer(CharStreams.fromString(sql));
        // ANTLR's default console listeners are removed on both lexer and parser so that errors
        // only throw.
        lexer.removeErrorListeners();
        lexer.addErrorListener(SYNTAX_ERROR_LISTENER);
        SqlParser parser = new SqlParser(new CommonTokenStream(lexer));
        parser.removeErrorListeners();
        parser.addErrorListener(SYNTAX_ERROR_LISTENER);
        return new ASTBuilder().visit(parser.singleStatement());
    }
}
