/*
 * A function from a State to a result of type T.
 */
package elrafen.semantics;

import java.util.function.Function;

public interface Semantics<T> extends Function<State, T> {
}
