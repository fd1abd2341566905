/*
 * Base of every program statement; reduce substitutes known values and returns a new statement.
 */
package elrafen.semantics.programTree;

import elrafen.types.TypeEnvironment;

import java.util.Map;

public abstract class Statement {
	public abstract Statement reduce(TypeEnvironment types,
			Map<String, Object> valuations);
}
