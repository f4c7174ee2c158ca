/*
 * Turns a bound plan node into a runnable Executor; FlyPrepare implements it by handing each node
 * to a new AlgoX compiler.
 */
package kd.bos.flydb.core.interpreter;

import kd.bos.flydb.core.interpreter.bind.BindableNode;

public interface BindNodeCompiler {

    Executor compile(BindableNode node);
}
