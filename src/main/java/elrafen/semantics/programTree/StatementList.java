/*
 * Holds an ordered, read-only sequence of statements, plus separate sets of its branch and output
 * statements for callers that walk one kind at a time. Reduction first merges the known values
 * into one map, then rebuilds the list statement by statement, so the result is a fresh list in
 * the same order.
 */
package elrafen.semantics.programTree;

import elrafen.semantics.State;
import elrafen.types.TypeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StatementList implements Iterable<Statement> {

	private final List<Statement> statements;

	private final Set<IfElse> branchedStatements;
	private final Set<OutputStatement> outputStatements;

	/**
	 * Only OutputStatement and IfElse are accepted; anything else throws. The list is wrapped
	 * rather than copied, so later changes to the caller's list show through.
	 */
	public StatementList(List<Statement> statements) {
		this.statements = Collections.unmodifiableList(statements);
		Set<IfElse> branchedStatements = new HashSet<>();
		Set<OutputStatement> outputStatements = new HashSet<>();
		for (Statement stmt : statements) {
			if (stmt instanceof OutputStatement) {
				outputStatements.add((OutputStatement) stmt);
			} else if (stmt instanceof IfElse) {
				branchedStatements.add((IfElse) stmt);
			} else {
				throw new RuntimeException();
			}
		}
		this.outputStatements = outputStatements;
		this.branchedStatements = branchedStatements;
	}

	public Iterable<IfElse> branches() {
		return branchedStatements;
	}

	public Iterable<OutputStatement> outputs() {
		return outputStatements;
	}

	/**
	 * Later puts win: input values override state values of the same name, and each extra
	 * valuation overrides everything added before it.
	 */
	public StatementList reduce(State state, TypeEnvironment types,
			Map<String, Object>... valuations) {
		Map<String, Object> newValuations = new HashMap<>();
		newValuations.putAll(state.getStateValues());
		newValuations.putAll(state.getInputValues());
		for (Map<String, Object> valuation : valuations) {
			newValuations.putAll(valuation);
		}
		return reduce(types,newValuations);
	}
	
	public StatementList reduce(TypeEnvironment types,
			Map<String, Object> valuations) {
		List<Statement> reduced = new ArrayList<>(statements.size());
		for (Statement stmt : statements) {
			reduced.add(stmt.reduce(types,valuations));
		}
		return new StatementList(reduced);
	}

	/**
	 * Prints all branches first and then all outputs, each in hash-set order, so the text can
	 * differ from the iteration order.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (IfElse ie : branchedStatements) {
			sb.append(ie).append("\n");
		}
		for (OutputStatement os : outputStatements) {
			sb.append(os).append("\n");
		}
		return sb.toString();
	}

	public Iterator<Statement> iterator() {
		return statements.iterator();
	}
}
