package elrafen.types;

import elrafen.semantics.EnumDefinitions;
import elrafen.visitors.TypeLiteralVisitor;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import mapperlanguageParser.MapperLanguageBaseListener;
import mapperlanguageParser.MapperLanguageParser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

/**
 * A {@code TypeListener} reads the parse tree of a MapperLanguage program
 * defining types, and returns all type definitions it can find as
 * a {@code Map<String, Type>}. It will not assign a new type to a second
 * declaration of a variable. In this case, it will just throw a
 * {@code RuntimeException}.
 *
 */
public class TypeListener extends MapperLanguageBaseListener{
	/**
	 * A fresh listener is used for every walk, so types never carry over between parse trees.
	 */
	private final Map<String, Type> types = new HashMap<>();
	private final TypeLiteralVisitor typeLiteralVisitor;
	
	/**
	 * Private; instances are only made by the static entry points.
	 */
	private TypeListener(EnumDefinitions enums){
		this.typeLiteralVisitor = new TypeLiteralVisitor(enums);
	}
	
	/**
	 * Returns a type mapping for all state variables defined in the program.
	 * @param ctx Parse tree.
	 * @return The type mapping.
	 */
	public static Map<String, Type> getTypes(EnumDefinitions enums, ParserRuleContext ctx){
		// A null tree gives an empty immutable map; otherwise the mutable map filled during the
		// walk is returned.
		if(ctx != null){
			TypeListener listener = new TypeListener(enums);
			ParseTreeWalker walker = new ParseTreeWalker();
			walker.walk(listener, ctx);
			return listener.types;
		} else {
			return Collections.emptyMap();
		}
	}
	
	/**
	 * Returns the names of all variables initialized in this program.
	 * @param ctx Parse tree.
	 * @return Set of names of all initialized variables of the program.
	 */
	public static Set<String> getStateVars(EnumDefinitions enums, ParserRuleContext ctx){
		Set<String> varNames = new HashSet<>();
		if(ctx != null){
			// Overriding enterVarDecl with a no-op leaves only initialized variables collected,
			// and duplicate initializations still throw.
			TypeListener listener = new TypeListener(enums){
				@Override
				public void enterVarDecl(MapperLanguageParser.VarDeclContext ctx) {
					//only initialized variables are collected
				}
			};
			ParseTreeWalker walker = new ParseTreeWalker();
			walker.walk(listener, ctx);
			// Names are copied into a new set, so the caller gets a mutable set, empty when the
			// tree is null.
			varNames.addAll(listener.types.keySet());
			return varNames;
		} else {
			return varNames;
		}
	}

	@Override
	public void enterVarInit(MapperLanguageParser.VarInitContext ctx) {
		String varName = ctx.lid.getText();
		// Any repeated name throws, whichever two declarations or initializations hold it.
		if(types.containsKey(varName)){
			throw new RuntimeException("Variable '" + varName+ "' multiply defined");
		}
		// The type node is resolved by a visitor built with the enum definitions passed to the
		// static method.
		types.put(varName, typeLiteralVisitor.visitType(ctx.type()));
	}

	@Override
	public void enterVarDecl(MapperLanguageParser.VarDeclContext ctx) {
		String varName = ctx.lid.getText();
		//this causes ambiguities between local variables in different functions!! One has to differentiate between
		//variables for different functions somehow
		if(types.containsKey(varName))
			throw new RuntimeException("Variable '" + varName + "' multiply defined");
		types.put(varName, typeLiteralVisitor.visitType(ctx.type()));
	}

}
