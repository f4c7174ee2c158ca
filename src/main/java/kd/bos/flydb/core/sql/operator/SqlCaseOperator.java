/*
 * Validates, infers the type of, and writes back SQL CASE expressions. Each one is a SqlBasicCall
 * whose operand 0 is a literal naming its form. A simple CASE holds the compared value at operand
 * 1, the WHEN list at 2, the THEN list at 3 and the optional ELSE at 4. A searched CASE has no
 * value operand, so WHEN, THEN and ELSE move down to 1, 2 and 3. Type checking requires the THEN
 * and ELSE branches to share one type. Return type inference reports the first THEN's type, and
 * unParse writes CASE ... END by pairing the WHEN and THEN lists by position.
 */
package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlCall;
import kd.bos.flydb.core.sql.tree.SqlCaseWhenType;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.unparse.SqlWriter;
import kd.bos.flydb.core.sql.util.Pair;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

public class SqlCaseOperator extends SqlOperatorImpl {

    public SqlCaseOperator() {
        // Operand types are left unconstrained (ANY), and the result type is taken from the first
        // THEN branch by SqlCaseWhenReturnTypeInference.
        super(SqlKind.CASE.getName(), SqlKind.CASE, 200, true,
                OperandTypeInferences.ANY, new SqlCaseWhenReturnTypeInference());
    }

    @Override
    public void checkOperandType(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
        SqlBasicCall caseWhen = sqlNode.cast(SqlBasicCall.class);
        SqlLiteral caseWhenType = caseWhen.getOperand(0).cast(SqlLiteral.class);
        // valueOf needs the literal's text to match an enum constant name exactly, otherwise it
        // throws IllegalArgumentException.
        SqlCaseWhenType type = SqlCaseWhenType.valueOf(caseWhenType.getValue().toString());

        // These defaults are the simple-case positions; a searched case shifts both down by one
        // because it has no value operand at 1.
        int thenOperand = 3;
        int elseOperand = 4;
        if (type == SqlCaseWhenType.SearchedCase) {
            thenOperand = 2;
            elseOperand = 3;
        }

        SqlNodeList thens = caseWhen.getOperand(thenOperand).cast(SqlNodeList.class);
        // The first THEN's type is the reference, so at least one WHEN/THEN pair is assumed; e.g.
        // THEN 1 ... THEN 'a' fails when i is 1.
        DataType dataType = sqlValidator.inferDataType(thens.get(0), scope);

        // all THEN nodes must have the same data type
        for (int i = 1; i < thens.size(); i++) {
            DataType otherType = sqlValidator.inferDataType(thens.get(i), scope);
            if (!dataType.equals(otherType)) {
                throw Exceptions.of(ErrorCode.CaseWhenOperatorTypeNotMatched);
            }
        }

        // ELSE is optional and null when absent; like the THEN check, it compares with equals, so
        // the types must be identical, not just in the same category.
        SqlNode elseNode = caseWhen.getOperand(elseOperand);
        if (elseNode != null) {
            DataType otherType = sqlValidator.inferDataType(elseNode, scope);
            if (!dataType.equals(otherType)) {
                throw Exceptions.of(ErrorCode.CaseWhenOperatorTypeNotMatched);
            }
        }


        // Only a simple case compares each WHEN value with the case value; searched WHENs are
        // conditions and get no type check here.
        if (type == SqlCaseWhenType.SimpleCase) {
            SqlNode valueNode = caseWhen.getOperand(1);
            DataType valueType = sqlValidator.inferDataType(valueNode, scope);
            SqlNodeList whens = caseWhen.getOperand(2).cast(SqlNodeList.class);
            for (SqlNode when : whens) {
                DataType otherWhenType = sqlValidator.inferDataType(when, scope);
                if (!valueType.equals(otherWhenType)) {
                    throw Exceptions.of(ErrorCode.CaseWhenOperatorTypeNotMatched);
                }
            }
        }
    }

    /**
     * Returns the first THEN branch's type, relying on checkOperandType to have made every THEN
     * and ELSE branch agree with it.
     */
    public static class SqlCaseWhenReturnTypeInference implements ReturnTypeInference {

        @Override
        public DataType inferReturnType(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
            SqlBasicCall caseWhen = sqlNode.cast(SqlBasicCall.class);
            SqlLiteral caseWhenType = caseWhen.getOperand(0).cast(SqlLiteral.class);
            SqlCaseWhenType type = SqlCaseWhenType.valueOf(caseWhenType.getValue().toString());

            int thenOperand = 3;
            if (type == SqlCaseWhenType.SearchedCase) {
                thenOperand = 2;
            }

            SqlNodeList thens = caseWhen.getOperand(thenOperand).cast(SqlNodeList.class);
            return sqlValidator.inferDataType(thens.get(0), scope);
        }
    }

    @Override
    public void unParse(SqlWriter writer, SqlCall sqlCall, int leftPrecedence, int rightPrecedence) {
        SqlBasicCall sqlCase = sqlCall.cast(SqlBasicCall.class);
        SqlLiteral caseType = sqlCase.getOperand(0).cast(SqlLiteral.class);
        // Anything other than the exact SimpleCase name is treated as searched, so unlike valueOf
        // above this never throws on an unknown form.
        SqlCaseWhenType caseWhenType =
                SqlCaseWhenType.SimpleCase.name().equals(caseType.getValue()) ? SqlCaseWhenType.SimpleCase : SqlCaseWhenType.SearchedCase;
        int whenOperand = 2;
        int thenOperand = 3;
        int elseOperand = 4;

        if (caseWhenType == SqlCaseWhenType.SearchedCase) {
            whenOperand = 1;
            thenOperand = 2;
            elseOperand = 3;
        }

        SqlWriter.Frame frame = writer.startList(SqlWriter.FrameTypeEnum.CASE, "CASE", "END");
        SqlNodeList whenList = sqlCase.getOperand(whenOperand).cast(SqlNodeList.class);
        SqlNodeList thenList = sqlCase.getOperand(thenOperand).cast(SqlNodeList.class);
        // Checked only when JVM assertions are enabled; Pair.zip pairs WHEN i with THEN i.
        assert whenList.size() == thenList.size();

        if (caseWhenType == SqlCaseWhenType.SimpleCase) {
            // The case value is written straight after CASE and before the first WHEN.
            sqlCase.getOperand(1).unParse(writer, 0, 0);
        }

        for (Pair<SqlNode, SqlNode> pair : Pair.zip(whenList, thenList)) {
            writer.sep("WHEN");
            pair.getType().unParse(writer, 0, 0);
            writer.sep("THEN");
            pair.getValue().unParse(writer, 0, 0);
        }

        SqlNode elseExpr = sqlCase.getOperand(elseOperand);

        if (elseExpr != null) {
            writer.sep("ELSE");
            elseExpr.unParse(writer, 0, 0);
        }

        // Closing the frame emits the END given to startList.
        writer.endList(frame);

    }
}
