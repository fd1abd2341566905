/*
 * Parses a mapper file with the generated ANTLR lexer and parser, then builds a Program in steps
 * that each depend on the one before: enum definitions, then the type environment and state
 * variable names, then the initial state from the variable initializers, then one type-checked
 * executable mapping per mapping declaration. Any syntax or type error ends the read with a
 * RuntimeException, and no Program is returned.
 */
package elrafen.mapperReader;

import elrafen.semantics.EnumDefinitions;
import elrafen.semantics.Mapping;
import elrafen.semantics.MappingTree;
import elrafen.semantics.Program;
import elrafen.semantics.State;
import elrafen.types.Enum;
import elrafen.types.TypeEnvironment;
import elrafen.types.TypeListener;
import elrafen.visitors.ExecutionVisitor;
import elrafen.visitors.ExpressionValueVisitor;
import elrafen.visitors.TypeCheckVisitor;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import mapperlanguageParser.MapperLanguageLexer;
import mapperlanguageParser.MapperLanguageParser;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.Token;

/**
 * Reads a mapper file and joins its enums, state variables and mappings into a Program.
 */
public class ProgramReader {
	/**
	 * Shared by all callers and replaced only at the end of a successful read, so a read that
	 * throws leaves the previous set in place.
	 */
	private static Set<String> stateVars = Collections.emptySet();

	private ProgramReader() {
	}

	/**
	 * Returns the state variable names of the program read last, empty before any read.
	 */
	public static Set<String> getStateVars() {
		return stateVars;
	}

	public static Program read(File file, boolean useNextOperator, long seed) throws IOException {
		MapperLanguageLexer lexer = new MapperLanguageLexer(CharStreams.fromPath(file.toPath()));
		MapperLanguageParser parser = new MapperLanguageParser(new CommonTokenStream(lexer));
		// Stops at the first syntax error instead of printing it and going on.
		BaseErrorListener errorListener = new BaseErrorListener() {
			@Override
			public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line,
					int charPositionInLine, String msg, RecognitionException e) {
				throw new RuntimeException("Syntax error in line " + line + ":" + charPositionInLine + ": " + msg);
			}
		};
		// The default listeners are removed so the throwing listener is the only one, on both
		// lexer and parser, so bad characters and bad token sequences both stop the read.
		lexer.removeErrorListeners();
		lexer.addErrorListener(errorListener);
		parser.removeErrorListeners();
		parser.addErrorListener(errorListener);
		MapperLanguageParser.ProgramContext tree = parser.program();

		Map<String, Enum> enumMap = new HashMap<>();
		for (MapperLanguageParser.EnumDeclContext enumDecl : tree.enumDecl()) {
			// Kept in declaration order, which gives the ordinals.
			Set<String> values = new LinkedHashSet<>();
			for (Token value : enumDecl.lvalues) {
				values.add(value.getText());
			}
			// Keyed by the enum name, so a second declaration with the same name replaces the
			// first in this map.
			enumMap.put(enumDecl.lname.getText(), new Enum(enumDecl.lname.getText(), values));
		}
		EnumDefinitions enums = new EnumDefinitions(enumMap);
		TypeEnvironment types = new TypeEnvironment(enums, TypeListener.getTypes(enums, tree));
		Set<String> stateVarNames = TypeListener.getStateVars(enums, tree);

		ExpressionValueVisitor values = new ExpressionValueVisitor(types);
		State initialState = new State(types);
		for (MapperLanguageParser.VarInitContext varInit : tree.varInit()) {
			// Each initializer becomes a function of a state, which is applied to the state being
			// built; the result is stored under the variable's name.
			initialState.initializeStateValue(varInit.lid.getText(), values.visitExpr(varInit.expr()).apply(initialState));
		}

		Map<String, Mapping> mappings = new HashMap<>();
		Set<MappingTree> mappingTrees = new HashSet<>();
		ExecutionVisitor execution = new ExecutionVisitor(values);
		for (MapperLanguageParser.MappingContext mappingCtx : tree.mapping()) {
			MappingTree mappingTree = new MappingTree(mappingCtx, types);
			// The body is type-checked before it is turned into an executable mapping, so an
			// ill-typed body throws before anything for it is stored.
			new TypeCheckVisitor(mappingTree.getOutputTypes(), types).visitStmtList(mappingCtx.lmapping);
			mappings.put(mappingTree.toString(),
					new Mapping(execution.visitStmtList(mappingCtx.lmapping), mappingTree.getInputTypes(), types));
			mappingTrees.add(mappingTree);
		}
		stateVars = stateVarNames;
		// The useNextOperator flag and the seed are passed through unchanged.
		return new Program(mappings, mappingTrees, initialState, types, useNextOperator, seed);
	}
}
