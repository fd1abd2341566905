/*
 * Builds, from one parsed mapping, its main statement list, its update statement list, its name,
 * and read-only maps of input and output types, all fixed at construction.
 */
package elrafen.semantics;

import elrafen.semantics.programTree.StatementList;
import elrafen.types.Type;
import elrafen.types.TypeEnvironment;
import elrafen.types.TypeListener;
import elrafen.visitors.ProgramNodeVisitor;

import java.util.Collections;
import java.util.Map;

import mapperlanguageParser.MapperLanguageParser;

public class MappingTree {
	private final StatementList body;
	private final StatementList update;
	private final String name;
	private final Map<String,Type> inputs;
	private final Map<String,Type> outputs;

	public MappingTree(MapperLanguageParser.MappingContext ctx,TypeEnvironment types) {
		body=ProgramNodeVisitor.visitStmtList(ctx.lmapping,types);
		// With no update section, the update is an empty statement list rather than null, so
		// callers can run it without checking for null.
		if(ctx.lupdate!=null) {
			update=ProgramNodeVisitor.visitStmtList(ctx.lupdate,types);
		}else {
			update=new StatementList(Collections.emptyList());
		}
		name=ctx.name.getText();
		
		inputs=Collections.unmodifiableMap(TypeListener.getTypes(types.getEnums(),ctx.lconcList));
		outputs=Collections.unmodifiableMap(TypeListener.getTypes(types.getEnums(),ctx.lAbsList));
	}
	
	/**
	 * The mapping's name is also its text form, which Program uses as the key for trees and
	 * updaters.
	 */
	public String toString() {
		return name;
	}

	public StatementList getBody() {
		return body;
	}

	public Map<String,Type> getInputTypes() {
		return inputs;
	}

	public Map<String,Type> getOutputTypes() {
		return outputs;
	}

	public StatementList getUpdate() {
		return update;
	}
}
